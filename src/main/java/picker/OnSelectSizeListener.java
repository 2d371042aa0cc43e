package picker;

/** Told when the picked files change: size is the change in bytes (negative when one is unpicked). */
public interface OnSelectSizeListener {
    void onSelectSizeChanged(long size);
}
