// Stand-in for jp.co.recruit_mp.android.widget.HeaderFooterGridView (not served by any registry):
// a GridView whose header views each take a whole row above the adapter's items.
package jp.co.recruit_mp.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Grid with full-width header rows. The adapter given to setAdapter is wrapped: each header takes
 * the first cell of its row, stretched over the whole width, and empty cells of the same height
 * fill the rest of the row.
 */
public class HeaderFooterGridView extends GridView {

    private final ArrayList<Header> mHeaders = new ArrayList<>();
    private HeaderAdapter mWrapper;

    public HeaderFooterGridView(Context context) {
        super(context);
    }

    public HeaderFooterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderFooterGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * data is what getItemAtPosition returns for the header; isSelectable false keeps it from
     * being clicked or selected.
     */
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        Header header = new Header();
        header.row = new FullWidthLayout(getContext());
        header.row.addView(v);
        header.data = data;
        header.selectable = isSelectable;
        mHeaders.add(header);
        if (mWrapper != null) {
            mWrapper.notifyDataSetChanged();
        }
    }

    /**
     * Only header rows are wrapped around the adapter in this stub, while the library's grid also
     * places footer views after the items through addFooterView, which this class does not have.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        mWrapper = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(mWrapper);
    }

    private int columns() {
        return Math.max(1, getNumColumns());
    }

    private static class Header {
        FullWidthLayout row;
        Object data;
        boolean selectable;
    }

    /**
     * Measures its child over the grid's full inner width instead of one column.
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderFooterGridView.this.getMeasuredWidth() - HeaderFooterGridView.this.getPaddingLeft()
                    - HeaderFooterGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * Empty cell beside a header, as tall as that header.
     */
    private static class Filler extends View {
        private final View header;

        Filler(Context context, View header) {
            super(context);
            this.header = header;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerCells() {
            return mHeaders.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            if (position < headerCells()) {
                return position % columns() == 0 ? mHeaders.get(position / columns()).data : null;
            }
            return mAdapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : mAdapter.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Header rows and their fillers are never recycled.
            return position < headerCells() ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                    : mAdapter.getItemViewType(position - headerCells());
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mHeaders.isEmpty() && mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < headerCells()) {
                return position % columns() == 0 && mHeaders.get(position / columns()).selectable;
            }
            return mAdapter.isEnabled(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerCells()) {
                Header header = mHeaders.get(position / columns());
                if (position % columns() == 0) {
                    return header.row;
                }
                return new Filler(getContext(), header.row);
            }
            return mAdapter.getView(position - headerCells(), convertView, parent);
        }
    }
}
