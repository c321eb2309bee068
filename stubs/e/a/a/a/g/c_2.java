package e.a.a.a.g;

/**
 * Stands in for the section provider of a fast-scroller library that no registry serves, written
 * from its caller (fragments/ImagesFragment.setupSelection). The app subclasses it to say whether
 * the scroller's thumb (l()) and its bubble (n()) are shown and what text the bubble shows for a
 * position (v(position)). J(calculator) gives the scroller the sizes of the list's items.
 */
public abstract class c_2 {

    /**
     * Item sizes of a grid, which the scroller needs to map its thumb to a scroll position:
     * a(position) the item's height in pixels, g() the span count, i(position) the item's span size.
     */
    public interface b_2 {
        int a(int position);

        int g();

        int i(int position);
    }

    private b_2 calculator;

    /** Whether the thumb is shown and can be dragged. */
    public abstract boolean l();

    /** Whether the bubble is shown while the thumb is dragged. */
    public abstract boolean n();

    /** The bubble text for the item at position. */
    public abstract String v(int position);

    /** Sets the item-size calculator. */
    public void J(b_2 calculator) {
        this.calculator = calculator;
    }

    /** The calculator set by J, or null. */
    public b_2 calculator() {
        return calculator;
    }
}
