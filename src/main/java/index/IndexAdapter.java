package index;

/**
 * The adapter of a book's index (BookDetailActivity declares a field of this type; its rows are
 * built as IndexItemView instead, so nothing more is asked of it).
 */
public class IndexAdapter {
}
