// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart): no registry serves it; only the members the app calls.
package com.github.mikephil.charting.components;

/** Legend under the chart; only its enabled flag is used. */
public class Legend extends ComponentBase {
}
