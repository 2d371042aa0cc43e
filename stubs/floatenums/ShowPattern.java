// Stand-in for EasyFloat's ShowPattern (the float window library, imported here as floatenums, is
// not served): where a float window shows; this stand-in shows it in the current activity only.
package floatenums;

public enum ShowPattern {
    CURRENT_ACTIVITY
}
