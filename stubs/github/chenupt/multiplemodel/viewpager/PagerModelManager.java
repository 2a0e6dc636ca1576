/*
 * Stand-in for PagerModelManager of the multiple-model library (served by no registry): collects
 * the pages, each a fragment with its tab title, that a ModelPagerAdapter shows.
 */
package github.chenupt.multiplemodel.viewpager;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class PagerModelManager {

    final List<Fragment> fragments = new ArrayList<>();
    final List<String> titles = new ArrayList<>();

    /** Adds the fragments as pages; titles.get(i) is the title of fragments.get(i). */
    public void addCommonFragment(List<Fragment> fragments, List<String> titles) {
        this.fragments.addAll(fragments);
        this.titles.addAll(titles);
    }
}
