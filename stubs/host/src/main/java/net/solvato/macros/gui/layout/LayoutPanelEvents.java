// Stand-in for the macros mod (API 10): only what CloudScript calls.
package net.solvato.macros.gui.layout;

/** The GUI's events panel; the stand-in draws no GUI. */
public class LayoutPanelEvents {
    public void loadPanelLayout(String name) {
    }
}
