package ui.sheet;

/** A view that can be expanded and collapsed; ExpandStateHelper keeps its state. */
public interface Expandable {
}
