/*
 * Tints a color to show elevation, using overlay, accent and surface colors read from the current
 * theme. The constructor takes all inputs once; applyElevationOverlay then blends only colors that
 * match the theme surface, keeping the caller's alpha.
 */
package app.elevation;

import android.content.Context;
import android.graphics.Color;

import edu.sfsu.m.R;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

import com.google.android.material.color.MaterialColors;

public final class ElevationOverlay {
    /**
     * 255 × 2% = 5.1, rounded to an alpha of 5 for the accent tint.
     */
    public static final int elevationFactor = (int) Math.round(255 * 2.0d * 0.01d);
    public final int accentColor;
    public final float density;
    public final boolean enabled;
    public final int overlayColor;
    public final int surfaceColor;

    public ElevationOverlay(Context context) {
        // Theme values are read once here, so later theme changes do not reach this object.
        boolean enabledValue = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        int overlayColorValue = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        int accentColorValue = MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0);
        int surfaceColorValue = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        float density = context.getResources().getDisplayMetrics().density;
        this.enabled = enabledValue;
        this.overlayColor = overlayColorValue;
        this.accentColor = accentColorValue;
        this.surfaceColor = surfaceColorValue;
        this.density = density;
    }

    public final int applyElevationOverlay(int color, float elevation) {
        // Alpha is ignored in the match, so a translucent surface color still qualifies; any other
        // color comes back unchanged.
        if (enabled && ColorUtils.setAlphaComponent(color, 255) == surfaceColor) {
            float overlayAlphaCompat;
            // A non-positive density or elevation gives no overlay, which also avoids dividing by
            // zero density.
            if (density <= 0.0F || elevation <= 0.0F) {
                overlayAlphaCompat = 0.0F;
            } else {
                // Overlay strength grows logarithmically with the elevation in dp, capped at 1.
                float elevationDp = elevation / density;
                // Example: elevation 8 px at density 2 is 4 dp; log1p(4) ≈ 1.609, times 4.5 plus 2
                // gives 9.24, so the overlay alpha is about 0.092.
                float dpLogArg = (float) Math.log1p(elevationDp);
                float dpOverlay = ((4.5F * dpLogArg) + 2.0F);
                overlayAlphaCompat = Math.min(dpOverlay / 100.0F, 1.0F);
            }

            int alpha = Color.alpha(color);
            int colorWithoutAlpha = ColorUtils.setAlphaComponent(color, 255);
            int blendedColor = MaterialColors.layer(colorWithoutAlpha, overlayColor, overlayAlphaCompat);
            // The accent tint is added only when some overlay was applied and the theme sets an
            // accent.
            if (overlayAlphaCompat > 0.0F && accentColor != 0) {
                int colorWithElevation = ColorUtils.setAlphaComponent(accentColor, elevationFactor);
                blendedColor = ColorUtils.compositeColors(colorWithElevation, blendedColor);
            }

            // The original alpha is restored after blending on an opaque copy.
            return ColorUtils.setAlphaComponent(blendedColor, alpha);
        }
        return color;
    }
}
