package vallelin.sdk.permissions.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.LayoutRes;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * One page per Permission, in list order. Each page's View carries its ViewHolder as its tag.
 * getItemPosition and setPrimaryItem read the holder back from there, so the tag must not be
 * replaced.
 */
class RequestPagerAdapter extends PagerAdapter {
    private final AdapterFactory mAdapterFactory;
    private final List<Permission> mPermissionList;
    private LayoutInflater mInflater;

    public RequestPagerAdapter(AdapterFactory holderFactory) {
        mPermissionList = new ArrayList<>();
        mAdapterFactory = holderFactory;
    }

    public void addPermissions(Collection<Permission> newPerms) {
        if (newPerms != null) {
            // Appends, so duplicates become separate pages. A null collection is ignored without
            // notifying the pager.
            mPermissionList.addAll(newPerms);
            notifyDataSetChanged();
        }
    }

    /**
     * Remove a page for the given position.  The adapter has already
     * called <code>startUpdate</code> for you, but it has not called <code>finishUpdate</code>.
     *
     * @param container The containing View from which the page will be removed.
     * @param position  The page position to be removed.
     * @param object    The same object that was returned by
     *                  <code>instantiateItem(View, int)</code>.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View)object;
        container.removeView(view);
    }

    /**
     * Return the number of views available.
     */
    @Override
    public int getCount() {
        return mPermissionList.size();
    }

    /**
     * The position is looked up from the item bound to the holder kept in the view's tag.
     */
    @Override
    public int getItemPosition(Object object) {
        ViewHolder holder = (ViewHolder)((View)object).getTag();
        // The position follows Permission.equals(), so two equal Permissions both map to the first
        // one's index.
        return mPermissionList.indexOf(holder.boundItem());
    }

    public Permission getPermission(int idx) {
        // Indexes at or past the end return null instead of throwing.
        return (idx < mPermissionList.size() ? mPermissionList.get(idx) : null);
    }

    public List<Permission> getPermissionList() {
        // Read-only view over the live list, so it reflects later additions.
        return Collections.unmodifiableList(mPermissionList);
    }

    /**
     * Create the page for the given position.  The adapter is responsible
     * for adding the view to the container given here, although it only
     * must ensure this is done by the time it returns from
     * <code>finishUpdate(View)</code>.
     *
     * @param container The containing View in which the page will be shown.
     * @param position  The page position to be instantiated.
     * @return Returns an Object representing the new page.  This does not
     * need to be a View, but can be some other container of the page.
     */
    @SuppressWarnings("Convert2Diamond")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The inflater is created once from the first container's Context and reused for every
        // later page.
        if (mInflater == null)
            mInflater = LayoutInflater.from(container.getContext());

        ViewHolder holder = mAdapterFactory.createHolder(mInflater, container);
        // Binds once on creation. setPrimaryItem binds again each time a page becomes the current
        // one.
        holder.bind(mPermissionList.get(position));
        View view = holder.itemView();

        view.setTag(holder);
        container.addView(view);

        return view;
    }

    /**
     * Determines whether a page View is associated with a specific key object
     * as returned by instantiateItem(View, int). This method is
     * required for a PagerAdapter to function properly.
     *
     * @param view   Page View to check for association with object
     * @param object Object to check for association with view
     * @return true if view is associated with the key object object
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their View, so instantiateItem must return the View itself.
        return view == object;
    }

    /**
     * Restore any instance state associated with this adapter and its pages
     * that was previously saved by <code>saveState()</code>.
     *
     * @param state  State previously saved by a call to <code>saveState()</code>
     * @param loader A ClassLoader that should be used to instantiate any restored
     *               objects
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        PagerState pagerState = (PagerState)state;
        // The saved list replaces the current contents; it is not merged with them.
        mPermissionList.clear();
        mPermissionList.addAll(pagerState.getPermissions());
        notifyDataSetChanged();
    }

    /**
     * Save any instance state associated with this adapter that should
     * be restored if the current UI state needs to be reconstructed.
     *
     * @return Saved state for this adapter
     */
    @Override
    public Parcelable saveState() {
        return new PagerState(this);
    }

    /**
     * This method is used as a way to notify the holder that that holder object is the one currently
     * shown and should be updated to reflect the data at {@code position}.
     *
     * @param container The containing View in which the page will be shown.
     * @param position  The position of the page to be displayed.
     * @param object    The same object that was returned by
     *                  <code>instantiateItem(View,int)</code>.
     */
    @SuppressWarnings("Convert2Diamond")
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            ViewHolder holder = (ViewHolder)((View)object).getTag();
            // Rebinds to the item at the position the pager reports, replacing whatever the holder
            // held before.
            holder.bind(mPermissionList.get(position));
        }
    }

    /**
     * Saved pager state: the adapter's Permissions as a typed list of Parcelables.
     */
    static class PagerState implements Parcelable {
        public static final Creator<PagerState> CREATOR = new Creator<PagerState>() {
            @Override
            public final PagerState createFromParcel(Parcel source) {
                return new PagerState(source);
            }

            @Override
            public final PagerState[] newArray(int size) {
                return new PagerState[size];
            }
        };

        private final List<Permission> mPerms;

        PagerState(Parcel in) {
            mPerms = new ArrayList<Permission>();

            // Uses Permission.CREATOR, which matches the writeTypedList call below.
            in.readTypedList(mPerms, Permission.CREATOR);
        }

        public PagerState(RequestPagerAdapter adapter) {
            // A copy, so restoring it into the same adapter does not clear it first.
            mPerms = new ArrayList<Permission>(adapter.mPermissionList);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public List<Permission> getPermissions() {
            return mPerms;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(mPerms);
        }
    }

    public interface AdapterFactory {
        ViewHolder createHolder(LayoutInflater inflater, ViewGroup parent);
    }

    /**
     * Ties a page View to the Permission currently shown in it. Subclasses render in onBind.
     * bind() records the item first, so boundItem() already returns it during onBind.
     */
    public static abstract class ViewHolder {
        private final View mView;
        private Permission mBoundItem;

        /**
         * Create a new ViewHolder. For this constructor, the view will be inflated from the
         * supplied layout using the layout inflater.
         * @param inflater  Inflater used to create the view.
         * @param parent    Parent the view's layout params are taken from.
         * @param viewId    Layout resource to inflate.
         */
        public ViewHolder(LayoutInflater inflater, ViewGroup parent, @LayoutRes int viewId) {
            // attachToRoot is false because instantiateItem adds the view to the container itself.
            // Attaching here would add it twice.
            this(inflater.inflate(viewId, parent, false));
        }

        /**
         * Create a new ViewHolder with the supplied {@link View} container.
         * @param container The view held by this holder.
         */
        public ViewHolder(View container) {
            mView = container;
        }

        /**
         * Package-private method to update the data in the held object.
         * @param item  The permission to bind.
         */
        final void bind(Permission item) {
            mBoundItem = item;
            onBind(item);
        }

        /**
         * @return  The current item being held by the view.
         */
        public final Permission boundItem() {
            return mBoundItem;
        }

        /**
         * @return  The inflated view contained in this holder.
         */
        public final View itemView() {
            return mView;
        }

        /**
         * Called when a permission is bound to this holder.
         * @param item  The bound permission.
         */
        public abstract void onBind(Permission item);
    }
}
