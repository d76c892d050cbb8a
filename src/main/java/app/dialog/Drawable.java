package app.dialog;

/**
 * Owner of pages. A page reports a choice through onPageChosen and the end of its closing through
 * onPageClosed.
 */
public interface Drawable {
    void onPageChosen(Entity page);

    void onPageClosed(Entity page);
}
