/*
 * Hosts a set of page fragments inside a drawer layout, swapping one page at a time into the
 * content holder and keeping the navigation list's checked row in step. Pages come from a factory
 * at creation, and every page gets this fragment as its session. Each call to setBoilerConnection
 * hands every page the current controller and info. Boiler change events reach only the page being
 * shown, and only while that page is resumed. Every page switch runs through showPage; onPause
 * removes the shown page and onResume puts it back, so currentPage survives the pause.
 */
package com.norberex.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.ErrorCode;
import com.norberex.boiler.Event;
import com.norberex.boiler.device.BoilerController;
import com.norberex.serf.R;

import app.log.AppLog;

public class ViewFragment extends Fragment {
	
	/**
	 * With a null factory the page array stays empty, so onResume shows nothing and the navigation
	 * list has no rows.
	 */
	public static ViewFragment newInstance(ViewFragmentFactory factory) {
		ViewFragment fragment = new ViewFragment();
		if (factory != null) {
			fragment.pages = factory.createFragments();
			ViewFragment session = fragment;
			for (BaseViewFragment page : fragment.pages) page.viewSession = session;
		}
		return fragment;
	}

    public interface ContentChangeListener {
		void onFragmentChanged(Fragment previousPage, Fragment currentPage);
	}
	
	private class BoilerListener implements BoilerController.StateListener {
		@Override
		public void onError(ErrorCode error) {
		}
		
		@Override
		public void onEvents(int[] fields) {
			// Events are dropped when no controller is assigned or no page has been shown yet;
			// only the current page receives the changed field ids, and only while it is resumed.
			if (boilerConnection != null && currentPage != null) {
				BaseViewFragment fragment = currentPage;
				if (fragment.isResumed()) {
					fragment.onValuesChanged(fields);
				}
			}
		}
		
		@Override
		public void onConnected() {}
		
		@Override
		public void onDisconnected() {}
	}
	
	private class NavItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions past the end of the page array are ignored; a click always shows the page
			// with a transition.
			if (position < pages.length) {
				showPage(pages[position], true);
			}
		}
	}

	/**
	 * Null until the first page is shown, and kept through onPause so onResume can re-add the same
	 * page.
	 */
	private BaseViewFragment currentPage;
	private BaseViewFragment[] pages = new BaseViewFragment[] {};
	
	private ContentChangeListener navigationListener;
	private final BoilerListener boilerListener = new BoilerListener();
	private BoilerController boilerConnection;
	private ActiveIdSet boilerInfo;
	
	private ListView navList;
	private ActionBarDrawerToggle drawerToggle;
	private DrawerLayout drawerLayout;
	
	@Override
    public void onResume() {
        super.onResume();
        // The first resume shows the first page; later resumes re-add the page that onPause
        // removed. Both pass no transition, so no page gets onHide and the navigation listener is
        // not told.
        if(currentPage == null) {
			if (pages.length > 0) {
                showPage(pages[0], false);
			} 
		} else {
            showPage(currentPage, false);
		}
    }
	
	@Override
	public void onPause() {
		FragmentManager manager = getFragmentManager();
		// Committing after the state has been saved throws IllegalStateException, so in that case
		// the page is left attached. currentPage is not cleared, which lets onResume restore it.
		if (currentPage != null && !manager.isStateSaved()) {
			Fragment detachFragment = currentPage;
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.remove(detachFragment);
			transaction.commit();
		}
		super.onPause();
	}
	
    public BaseViewFragment getCurrentPage() {
		return currentPage;
	}
	
	public void selectDefaultPage() {
		// Picks the first O2SensorFragment in the array; if there is none, nothing changes.
		for (BaseViewFragment page : pages) {
			if (page instanceof O2SensorFragment) {
				selectPage(page); //opening default page here (sensors)
				break;
			}
		}
	}
	
	public void enableActionBarToggle() {
		// The toggle exists only after onViewCreated found both an activity and a drawer layout,
		// so before that this call does nothing.
		ActionBarDrawerToggle toggle = drawerToggle;
		if (toggle != null) {
			toggle.syncState();
			Activity activity = getActivity();
			if (activity != null) {
				activity.getActionBar().setDisplayHomeAsUpEnabled(true);
				activity.getActionBar().setHomeButtonEnabled(true);
			}
		}
	}
	
	public void selectItem(Event alert) {
		BaseViewFragment shown = currentPage;
		// The graph page already shown is not replaced, so its old series are dropped here and it
		// is reloaded after the switch.
		if (shown instanceof ViewGraphFragment) shown.onHide();
		// The alert goes into a static field before the switch, so the graph page can read it when
		// it is shown or refreshed.
		ViewGraphFragment.alert = alert;
		for (BaseViewFragment page : pages) {
			if (page instanceof ViewGraphFragment) {
				selectPage(page);
				break;
			}
		}
		// showPage skips onHide when the target is already current, which is why the hide above
		// and this refresh are done here.
		if (shown instanceof ViewGraphFragment && shown.isResumed()) shown.refreshAll();
	}
	
	public void selectItemById(int index) {
		BoilerController connection = boilerConnection;
		if (connection != null) {
			// Assumes getView returns the properties type cast here. The first non-null event
			// whose index matches is opened; with no match nothing happens.
			Event[] alarms = ((AylaBoilerProperties) connection.getView()).getEvents();
			for (Event alarm : alarms) {
				if (alarm != null && alarm.getIndex() == index) {
					selectItem(alarm);
					break;
				}
			}
		}
	}
	
	public void setNavigationListener(ContentChangeListener listener) {
		navigationListener = listener;
	}
	
	public void setBoilerConnection(BoilerController connection, ActiveIdSet info) {
		// The listener is removed from the old controller before it is added to the new one, so
		// events from a replaced controller stop reaching the pages.
		BoilerController oldConnection = boilerConnection;
		if (oldConnection != null) {
			oldConnection.removeListener(boilerListener);
		}
		boilerConnection = connection;
		boilerInfo = info;
		if (connection == null) {
			AppLog.info("ViewFragment", "Boiler connection removed");
		} else {
			AppLog.info("ViewFragment", String.format("Boiler connection assigned: %s", connection.toString()));
			connection.addListener(boilerListener);
		}
		// Every page, shown or not, gets the new controller and info and is stopped; only resumed
		// pages refresh at once. A null connection is passed on the same way.
		for (BaseViewFragment page : pages) {
			page.boilerController = boilerConnection;
			page.boilerDevice = boilerInfo;
			page.onStopView();
			if (page.isResumed()) {
				page.refreshAll();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.view_fragment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		navList = (ListView) view.findViewById(R.id.navbarList);
		drawerLayout = (DrawerLayout) view.findViewById(R.id.viewDrawer);
		
		// ArrayAdapter labels each row with the page's toString and reads the same array, so row
		// positions match the pages indexes used by clicks and by showPage.
		final ArrayAdapter<BaseViewFragment> adapter = new ArrayAdapter<BaseViewFragment>(view.getContext(), R.layout.navbar_item, pages);
		navList.setAdapter(adapter);
		navList.setOnItemClickListener(new NavItemClickListener());
		// Size the navigation list to its widest item
		ViewGroup.LayoutParams params = navList.getLayoutParams();
		Context context = view.getContext();
		// The throwaway parent lets getView inflate rows with layout params, and reusing itemView
		// as the convert view avoids a new row for every page.
		FrameLayout parent = new FrameLayout(context);
		View itemView = null;
		int maxWidth = 0;
		int count = adapter.getCount();
		for (int index = 0; index < count; index++) {
			itemView = adapter.getView(index, itemView, parent);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural width. For
			// rows of 120, 180 and 150 px the list is made 180 px wide; with no pages it is 0 px.
			itemView.measure(0, 0);
			int itemWidth = itemView.getMeasuredWidth();
			if (itemWidth > maxWidth) {
				maxWidth = itemWidth;
			}
		}
		params.width = maxWidth;
		Activity activity = getActivity();
		// setHasOptionsMenu makes the fragment receive onOptionsItemSelected, where the toggle
		// handles the home button.
		if (activity != null && drawerLayout != null) {
			drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout,
					R.drawable.ic_drawer, R.string.drawer_open,
					R.string.drawer_close);
			drawerLayout.addDrawerListener(drawerToggle);
			setHasOptionsMenu(true);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true only when the toggle consumed the item; every other item falls through to
		// other handlers.
		return (drawerToggle != null) && drawerToggle.onOptionsItemSelected(item);
	}

	public void selectPage(BaseViewFragment targetPage) {
		if (targetPage != null) {
            showPage(targetPage, true);
		}
	}
	
	private void showPage(BaseViewFragment targetPage, boolean doTransition) {
		if (targetPage == null) return;
		if (drawerLayout != null) {
			drawerLayout.closeDrawers();
		}
		// Pages are matched by identity; a target that is not in the array is still shown, but no
		// list row is checked for it.
		for (int index = 0; index < pages.length; index++) {
			if (pages[index] == targetPage) {
				navList.setItemChecked(index, true);
				break;
			}
		}
		BaseViewFragment previousPage = currentPage;
		// currentPage is set even when there is no fragment manager, so the page is shown on the
		// next resume.
		currentPage = targetPage;
		FragmentManager manager = getFragmentManager();
		if (manager != null) {
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.replace(R.id.viewContentHolder, currentPage);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.commit();
			// onHide runs only for a different page and only on transition switches; the listener
			// is told even when the same page is chosen again.
			if (previousPage != null && previousPage != currentPage && doTransition) {
				previousPage.onHide();
			}
			if (doTransition) {
				ContentChangeListener listener = navigationListener;
				if (listener != null) {
					listener.onFragmentChanged(previousPage, currentPage);
				}
			}
		}
	}



}
