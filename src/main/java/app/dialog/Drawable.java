package app.dialog;

/**
 * Owner of pages. A page reports a choice through onPageHide and the end of its closing through
 * onPageShow.
 */
public interface Drawable {
    void onPageHide(Entity page);

    void onPageShow(Entity page);
}
