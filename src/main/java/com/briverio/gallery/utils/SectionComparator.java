package com.briverio.gallery.utils;

import com.briverio.gallery.models.Section;

import java.util.Comparator;

/**
 * Orders day sections newest first by their timestamp.
 */
public class SectionComparator implements Comparator<Section> {
    @Override
    public int compare(Section a, Section b) {
        return b.getTimeStamp().compareTo(a.getTimeStamp());
    }
}
