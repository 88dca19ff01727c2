/*
 * A horizontal scroller whose pages are cells of one table. After each pan, drag or fling ends,
 * act moves at most one page from the current one, and scrollToPage centres that page and tells
 * the listener. setWidth makes every page cell as wide as the pane, and applySpacing resets the
 * gap between cells.
 */
package com.dradezo.common.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

/* Special scroller. Support small page swipe */
public final class PagedScrollPane extends ScrollPane {

    /**
     * Set while the user moves the pane, so that the first frame after the motion stops does
     * exactly one snap.
     */
    private boolean snapPending = false;
    private int currentPage = 0;

    private Table table;
    private PageListener listener;

    public PagedScrollPane(PageListener listener) {
        super(null);
        table = new Table();
        table.defaults().space(50f);

        super.setWidget(table);
        this.listener = listener;
    }

    public void addPage(Actor page) {
        table.add(page).expandY().fillY();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (snapPending && !isPanning() && !isDragging() && !isFlinging()) {
            snapPending = false;
            float paneWidth = getWidth();
            float scrollX = getScrollX();
            float maxX = getMaxX();

            // At either end of the scroll range no snap is made, and the position stays where the
            // fling left it; the end page becomes the current one.
            if (scrollX >= maxX || scrollX <= 0) {
                scrollToPage(scrollX <= 0 ? 0 : table.getChildren().size - 1, true);
                return;
            }

            Array<Actor> children = table.getChildren();

            // Example: a 1280 pane and a current page 600 wide at x 800 give an offset of 340 and
            // a pageScroll of 460. A scrollX above 490 moves to the next page, one below 430 moves
            // to the previous page, and anything in between snaps back.
            float offset = (paneWidth - children.get(currentPage).getWidth()) / 2f;
            float pageScroll = MathUtils.clamp(children.get(currentPage).getX() - offset, 0f, maxX);
            int newPageIndex = currentPage;

            if (scrollX > (pageScroll + PAGE_SWITCH_THRESHOLD)) {
                newPageIndex++;
            }

            if (scrollX < (pageScroll - PAGE_SWITCH_THRESHOLD)) {
                newPageIndex--;
            }

            scrollToPage(newPageIndex, true);

        } else if (isPanning() || isDragging() || isFlinging()) {
            snapPending = true;
        }
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);

        // Guards calls made before the constructor assigns table.
        if (table != null) {
            for (Cell cell : table.getCells()) {
                cell.width(width);
            }
            table.invalidate();
        }
    }

    public void applySpacing(float space) {

        if (table != null) {
            table.defaults().space(space);

            for (Cell cell : table.getCells()) {
                cell.space(space);
            }

            table.invalidate();
        }
    }

    public final void scrollToPage(int page, boolean smooth) {

        float width = getWidth();
        Array<Actor> children = table.getChildren();
        int target = page;

        // Clamps to the valid range; an empty table makes target -1 and get throws, so at least
        // one page must be added first.
        if (target < 0) {
            target = 0;
        }
        if (target >= children.size) {
            target = children.size - 1;
        }

        float offset = (width - children.get(target).getWidth()) / 2f;
        setScrollX(children.get(target).getX() - offset );

        // Without smooth, the visible scroll jumps straight to the target instead of gliding
        // there.
        if (!smooth) {
            updateVisualScroll();
        }

        currentPage = target;

        // The listener is told even when the page has not changed.
        if (listener != null) {
            listener.onPageChanged(target);
        }
    }

    private static final float PAGE_SWITCH_THRESHOLD = 30f;
}
