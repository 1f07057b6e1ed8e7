/*
 * Stand-in for PrettyDialog's button callback (libs.mjn.prettydialog), which the registry does not serve (jitpack only).
 */
package libs.mjn.prettydialog;

public interface PrettyDialogCallback {
    void onClick();
}
