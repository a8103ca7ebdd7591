/*
 * Contract for an indicator bound to a ViewPager: it receives page changes, can jump to a page,
 * and forwards events to another listener.
 */
package org.calvolia.widgets.viewPager;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	public void notifyDataSetChanged();

	public void setViewPager(ViewPager view);

	public void setViewPager(ViewPager view, int initialPosition);

	public void setCurrentItem(int item);

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}
