// Stand-in for EasyFloat's SidePattern (the float window library is not served): DEFAULT leaves a
// dragged window where it is dropped; RESULT_HORIZONTAL moves it to the nearer left/right edge.
package floatenums;

public enum SidePattern {
    DEFAULT, RESULT_HORIZONTAL
}
