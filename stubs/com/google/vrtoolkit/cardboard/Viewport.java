// Stand-in for com.google.vrtoolkit.cardboard.Viewport (Google Cardboard SDK): not served by any
// registry here. Only passed to onFinishFrame; it carries nothing.
package com.google.vrtoolkit.cardboard;

public class Viewport {
}
