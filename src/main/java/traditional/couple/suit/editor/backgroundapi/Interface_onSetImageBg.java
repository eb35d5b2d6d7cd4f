/*
 * A no-argument callback; Fragment_AllOne takes the editor activity's instance as this listener.
 */
package traditional.couple.suit.editor.backgroundapi;

public interface Interface_onSetImageBg {
    void ongetBGImage();
}
