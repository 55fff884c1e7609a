/*
 * Adapts a shared map of device states to a list view through a derived items list. refresh
 * rebuilds that list from the map, applies the optional favorites filter and the text filter via
 * matchesFilter, then sorts with the comparator for the current sort field. The map is held by
 * reference, so callers that change it must call notifyDataSetChanged, which is overridden to
 * rebuild before notifying. The three setters rebuild and notify only when their value actually
 * changes. Row clicks reach the Listener through the DeviceListItemView listener.
 */
package app.boiler.info;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.aylanetworks.aylasdk.AylaDevice;
import com.norberex.boiler.BurnerState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class BoilerListAdapter
    extends BaseAdapter
{
    public enum SortField
    {
        SiteName,
        SerialNumber,
        Status,
        Location
    }

    /**
     * Derived view of the map read by getCount, getItem and getView; only refresh writes it.
     */
    private final List<BoilerDeviceState> items = new ArrayList<>();
    /**
     * Held by reference, so later changes to the caller's map show up on the next refresh.
     */
    private final HashMap<String, BoilerDeviceState> devices;
    private boolean favoritesOnly;
    private SortField sortField;
    private String filterText;

    final Listener listener;

    /**
     * Forwards a favorite click as onBoilerSelected and a row click as onDeviceSelected; with a
     * null listener clicks are ignored.
     */
    private DeviceListItemView.DeviceListItemListener itemListener =
        new DeviceListItemView.DeviceListItemListener(){
            @Override
            public void onFavoriteClicked(BoilerDeviceState state)
            {
                if (listener != null) listener.onBoilerSelected(state);
            }

            @Override
            public void onDeviceClicked(AylaDevice device)
            {
                if (listener != null) listener.onDeviceSelected(device);
            }
        };

    public BoilerListAdapter(HashMap<String, BoilerDeviceState> devices,
                             Listener listener)
    {
        // A null map is rejected up front because refresh reads it immediately.
        if (devices == null) throw new IllegalArgumentException();

        this.devices = devices;
        this.listener = listener;
        favoritesOnly = false;
        sortField = SortField.SiteName;

        // Fills items before first use; filterText starts null, so no text filter applies yet.
        refresh();
    }

    private static boolean isBlank(String str)
    {
        return ((str == null) || (str.trim().isEmpty()));
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The ID is the position, so one device can get a different ID after a resort.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent)
    {
        final BoilerDeviceState device = items.get(position);
        DeviceListItemView view;

        // Recycled views are cast back to DeviceListItemView since this adapter only creates that
        // type, and bind repopulates them for the new item.
        if (convertView == null)
        {
            view = new DeviceListItemView(parent.getContext(), itemListener);
        }
        else
        {
            view = (DeviceListItemView) convertView;
        }

        view.bind(device);

        return view;
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Items are rebuilt first so the base class notifies observers about the new contents.
        refresh();
        super.notifyDataSetChanged();
    }

    private void refresh()
    {
        List<BoilerDeviceState> list = new ArrayList<>();

        if (favoritesOnly)
        {
            for (BoilerDeviceState device : devices.values())
            {
                if (device.favorite)
                {
                    list.add(device);
                }
            }
        }
        else
        {
            list.addAll(devices.values());
        }

        items.clear();

        // A null or whitespace-only filter shows every device that passed the favorites step.
        if ((filterText == null) || (filterText.trim().isEmpty()))
        {
            items.addAll(list);
        }
        else
        {
            for (BoilerDeviceState device : list)
            {
                if (device.matchesFilter(filterText))
                {
                    items.add(device);
                }
            }
        }

        Comparator<BoilerDeviceState> comparator;

        switch (sortField)
        {
            case SiteName:
            // The default branch shares SiteName handling for any other value.
            default:
                comparator = new SiteNameComparator();

                break;

            case SerialNumber:
                comparator = new SerialComparator();

                break;

            case Status:
                comparator = new StatusComparator();

                break;

            case Location:
                comparator = new StateCityComparator();

                break;
        }

        // Collections.sort is stable, so tied items keep the order of the HashMap values, which
        // the map does not define.
        Collections.sort(items, comparator);
    }

    public void setFavoritesOnly(boolean enabled)
    {
        if (enabled != favoritesOnly)
        {
            favoritesOnly = enabled;
            refresh();
            // Calls the base notifier directly because the override would run refresh a second
            // time.
            super.notifyDataSetChanged();
        }
    }

    /**
     * The field must not be null: refresh switches on it, and a switch on a null enum throws
     * NullPointerException.
     */
    public void setSortField(SortField field)
    {
        if (sortField != field)
        {
            sortField = field;
            refresh();
            super.notifyDataSetChanged();
        }
    }

    public void setFilterText(String filter)
    {
        // Detects a change in either direction, treating null specially. "ab" to "ab" does
        // nothing, null to "ab" refreshes, and "ab" to null also refreshes.
        if (((filterText == null) && (filter != null)) ||
            ((filterText != null) && (! filterText.equals(filter))))
        {
            filterText = filter;
            refresh();
            super.notifyDataSetChanged();
        }
    }

    public interface Listener
    {
        void onDeviceSelected(final AylaDevice device);

        void onBoilerSelected(final BoilerDeviceState device);
    }

    /**
     * Case-insensitive site order with blank names last. For "beta", blank and "Alpha" the order
     * is "Alpha", "beta", blank.
     */
    private class SiteNameComparator
        implements Comparator<BoilerDeviceState>
    {
        @Override
        public int compare(BoilerDeviceState lhs, BoilerDeviceState rhs)
        {
            String lhsName = lhs.getProperty("rwInstallationSiteName");
            String rhsName = rhs.getProperty("rwInstallationSiteName");
            int comp;

            if (isBlank(lhsName))
            {
                comp = (isBlank(rhsName)) ? 0 : 1;
            }
            else if (isBlank(rhsName))
            {
                comp = -1;
            }
            else
            {
                comp = lhsName.compareToIgnoreCase(rhsName);
            }

            return comp;
        }
    }

    private class SerialComparator
        implements Comparator<BoilerDeviceState>
    {
        @Override
        public int compare(BoilerDeviceState lhs, BoilerDeviceState rhs)
        {
            String lhsName = lhs.getProperty("rwInstallationSN");
            String rhsName = rhs.getProperty("rwInstallationSN");
            int comp;

            if (isBlank(lhsName))
            {
                comp = (isBlank(rhsName)) ? 0 : 1;
            }
            else if (isBlank(rhsName))
            {
                comp = -1;
            }
            else
            {
                comp = lhsName.compareToIgnoreCase(rhsName);
            }

            return comp;
        }
    }

    private class StatusComparator
        implements Comparator<BoilerDeviceState>
    {
        /**
         * Maps a device to a rank from 0 to 5. Offline or null is 0, a null burner status is 1,
         * boiler off is 2, and ordinal 2 gives 4. Ordinal 3 gives 5 and any other status gives 3.
         */
        private int statusRank(BoilerDeviceState dev)
        {
            int ret;

            if ((dev == null) || dev.isOffline())
            {
                ret = 0;
            }
            else if (! dev.isBoilerOn())
            {
                ret = 2;
            }
            else
            {
                BurnerState status = dev.getStatus();

                if (status == null)
                {
                    ret = 1;
                }
                else switch (status.ordinal())
                {
                    case 2:
                        ret = 4;
                        break;

                    case 3:
                        ret = 5;
                        break;

                    default:
                        ret = 3;
                        break;
                }
            }

            return ret;
        }

        @Override
        public int compare(BoilerDeviceState lhs, BoilerDeviceState rhs)
        {
            // Ranks stay within 0 to 5, so the subtraction cannot overflow. Left rank 5 and right
            // rank 0 give -5, putting the left item first.
            int leftRank = statusRank(lhs);
            int rightRank = statusRank(rhs);

            // Higher ranks sort first
            return (rightRank - leftRank);
        }
    }

    /**
     * Orders by state, then city, each case-insensitive with blanks last. For ("TX","Austin") and
     * ("TX", blank) the states tie, so the city decides and Austin comes first.
     */
    private class StateCityComparator
        implements Comparator<BoilerDeviceState>
    {
        @Override
        public int compare(BoilerDeviceState lhs, BoilerDeviceState rhs)
        {
            String leftState = lhs.getProperty("rwInstallationState");
            String rightState = rhs.getProperty("rwInstallationState");
            int comp;

            if (isBlank(leftState))
            {
                comp = (isBlank(rightState)) ? 0 : 1;
            }
            else if (isBlank(rightState))
            {
                comp = -1;
            }
            else
            {
                comp = leftState.compareToIgnoreCase(rightState);
            }

            // Only devices whose states tie fall through to the city comparison.
            if (comp != 0)
            {
                return comp;
            }

            String leftCity = lhs.getProperty("rwInstallationCity");
            String rightCity = rhs.getProperty("rwInstallationCity");

            if (isBlank(leftCity))
            {
                comp = (isBlank(rightCity)) ? 0 : 1;
            }
            else if (isBlank(rightCity))
            {
                comp = -1;
            }
            else
            {
                comp = leftCity.compareToIgnoreCase(rightCity);
            }

            return comp;
        }
    }
}
