/*
 * Two ordered arrays of attribute ids, one for progress attributes and one for thumb attributes;
 * each entry's position is its index when styled attributes are read with that array.
 */
package com.gardenor.musicplayer;

public final class StyleableIds
{
    public static final int[] attrIds = {    		
	R.attr.max,
	R.attr.progress,
	R.attr.secondaryProgress,
	R.attr.indeterminate,
	R.attr.indeterminateOnly,
	R.attr.indeterminateDrawable,
	R.attr.progressDrawable,
	R.attr.indeterminateDuration,
	R.attr.indeterminateBehavior,
	R.attr.minWidth,
	R.attr.maxWidth,
	R.attr.minHeight,
	R.attr.maxHeight,
	R.attr.interpolator
    };

    public static final int[] extraAttrIds = {
	R.attr.thumb,
	R.attr.thumbOffset
    };
}
