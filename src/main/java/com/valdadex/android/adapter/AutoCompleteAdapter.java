package com.valdadex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.util.MscTools;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the customized adapter class.
 */
public class AutoCompleteAdapter extends BaseAdapter implements Filterable {
	private static class ItemViewHolder {
		TextView text;
		ImageView deleteButton;
		View divider;
	}

	/**
	 * Receives the new number of visible items after filtering or after a deletion.
	 */
	public interface OnCountChangedListener {
		void onCountChanged(final int count);
	}

	public interface OnItemDeleteListener {
		void onItemDeleted(final String item);
	}

	/** The collection of the items. */
	private ArrayList<String> items;
	/** The values to be displayed. */
	private List<String> visibleItems;
	/** Whether or not the values begins with the string to match */
	private boolean prefixMatched;

	/** Used in the {@code AutoCompleteFilter}. */
	private final Object lock = new Object();
	/** An instance of the private {@code AutoCompleteFilter} for the adapter. */
	private AutoCompleteFilter filter;
	/** The LayoutInflater used to inflate item views. */
	private LayoutInflater inflater;

	/**
	 * Whether or not the filter determines items based on :
	 * <p>
	 * {@code 1} - Contains the character matched
	 * <p>
	 * {@code 2} - Starts with the string just matched
	 * <p>
	 * {@code 4} - One of its words starts with the string just matched
	 */
	private int filterMode = 0x0002;

	/**
	 * Fixed 40 dp row height, exposed for callers that size the dropdown.
	 */
	private int itemHeight;

	/**
	 * The maximum number of items kept by the filter; a value that is not
	 * positive means no limit.
	 */
	private int maxCount = 10;

	private char separator = '@';

	private boolean separatorMode = false;

	private OnCountChangedListener countListener;

	private OnItemDeleteListener deleteListener;

	/**
	 * Instantiates a new AutoCompleteAdapter Object with a input collection
	 * and no limit on the filtered items.
	 * 
	 * @param context
	 *            the context in which the layout inflater represents
	 * @param items
	 *            the collection of input items
	 */
	public AutoCompleteAdapter(final Context context, final ArrayList<String> items) {
		this(context, items, -1);
	}

	/**
	 * Instantiates a new AutoCompleteAdapter Object with context and items and
	 * maxCount.
	 * 
	 * @param context
	 *            the context in which the layout inflater represents
	 * @param items
	 *            the collection of input items
	 * @param maxCount
	 *            Maximum number of items kept by the filter.
	 */
	public AutoCompleteAdapter(final Context context, final ArrayList<String> items, final int maxCount) {
		this.items = items;
		// Until the first filter result is published, visibleItems is the very same list as items.
		this.visibleItems = items;
		this.maxCount = maxCount;
		inflater = LayoutInflater.from(context);

		itemHeight = MscTools.dpToPx(context, 40.0F);

	}

	public int getItemHeight() {
		return itemHeight;
	}

	/**
	 * Sets the filter mode flags.
	 */
	public void setFilterMode(final int filterMode) {
		this.filterMode = filterMode;
	}

	public void setCountListener(final OnCountChangedListener handler) {
		this.countListener = handler;
	}

	public void setDeleteListener(final OnItemDeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	public void addItem(final String item) {
		synchronized (lock) {
			items.add(item);
		}
		notifyDataSetChanged();
	}

	public void setSeparatorMode(final boolean separatorMode) {
		this.separatorMode = separatorMode;
	}

	@Override
	public int getCount() {
		// No more than three rows are ever shown, however many items the filter keeps.
		if (visibleItems.size() > 3)
			return 3;
		else
			return visibleItems.size();
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			// The count listener is captured when the filter is first created, so a later
			// setCountListener call reaches only the delete path.
			filter = new AutoCompleteFilter(countListener);
		}
		return filter;
	}

	@Override
	public Object getItem(final int position) {
		return visibleItems.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		ItemViewHolder holder = null;
		View view = convertView;
		if (view == null) {
			holder = new ItemViewHolder();
			view = inflater.inflate(R.layout.item_autocomplete, null);
			holder.text = (TextView) view.findViewById(R.id.item_autocomplete_text);
			holder.deleteButton = (ImageView) view.findViewById(R.id.item_autocomplete_delete);
			holder.divider = view.findViewById(R.id.item_autocomplete_line);
			view.setTag(holder);
		} else {
			holder = (ItemViewHolder) view.getTag();
		}
		// The divider appears under every displayed row except the last, and not at all when there
		// is a single item.
		holder.divider.setVisibility(visibleItems.size() > 1 && position != getCount() - 1 ? View.VISIBLE : View.GONE);
		holder.text.setText(visibleItems.get(position));
		holder.deleteButton.setOnClickListener(v -> {
            // Removes the row by position from the visible list, reports the new size, then drops
            // the first equal string from the full list when that is a different list.
            final String modifiedValue;
            synchronized (lock) {
                modifiedValue = visibleItems.remove(position);
            }
            if (deleteListener != null) {
                deleteListener.onItemDeleted(modifiedValue);
            }
            if (countListener != null) {
                countListener.onCountChanged(visibleItems.size());
            }
            if (visibleItems != items) {
                synchronized (lock) {
                    items.remove(modifiedValue);
                }
            }
            notifyDataSetChanged();
        });

		return view;
	}

	private class AutoCompleteFilter extends Filter {
		private OnCountChangedListener listener;

		public AutoCompleteFilter(final OnCountChangedListener listener) {
			this.listener = listener;
		}

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			final FilterResults results = new FilterResults();

			if (items == null) {
				synchronized (lock) {
					items = new ArrayList<String>(visibleItems);
				}
			}

			// An empty prefix returns a copy of every item, not capped by maxCount.
			if (prefix == null || prefix.length() == 0) {
				synchronized (lock) {
					final ArrayList<String> list = new ArrayList<String>(items);
					results.values = list;
					results.count = list.size();
				}
			} else {
				if (separatorMode) {
					// In separator mode only the text after the first separator is matched. For
					// example, "abc@gm" matches on "gm".
					int separatorPosition = prefix.toString().indexOf(String.valueOf(separator));
					if (separatorPosition != -1) {
						prefix = prefix.toString().substring(separatorPosition + 1);
					}
				}
				final String prefixString = prefix.toString().toLowerCase();
				final ArrayList<String> snapshot;
				synchronized (lock) {
					snapshot = new ArrayList<String>(items);
				}
				final int valueCount = snapshot.size();
				final ArrayList<String> valueList = new ArrayList<String>(valueCount);				
				String value = null;
				String valueText = null;
				for (int i = 0; i < valueCount; i++) {
					value = snapshot.get(i);
					valueText = value.toLowerCase();
					// First match against the whole value.
					if ((filterMode & 1) != 0) {
						if (valueText.contains(prefixString)) {
							valueList.add(value);
						}
					} else {
						if ((filterMode & 2) != 0) {
							if (valueText.startsWith(prefixString)) {
								valueList.add(value);
								prefixMatched = true;
							}
						}
						// Word matching is tried only when the whole-value prefix test did not
						// already add the item, so no value is added twice. The flag is reset for
						// each item.
						if (!prefixMatched && (filterMode & 4) != 0) {
							// Words are split on commas, periods and whitespace.
							final String[] words = valueText.split("[,.\\s]+");
							for (String word : words) {
								if (word.startsWith(prefixString)) {
									valueList.add(value);
									break;
								}
							}
						}
						if (prefixMatched)
							prefixMatched = false;
					}
					// Stops once maxCount matches are collected. With 10, the loop ends right
					// after the tenth match. A value of zero or less means no limit.
					if (maxCount > 0 && valueList.size() > maxCount - 1) {
						break;
					}
				}
				results.values = valueList;
				results.count = valueList.size();
			}
			return results;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void publishResults(final CharSequence constraint, final FilterResults results) {
			// Runs on the UI thread. An empty result invalidates the list and does not call the
			// count listener.
			visibleItems = (List<String>) results.values;
			final int count = results.count;
			if (count > 0) {
				if (listener != null)
					listener.onCountChanged(count);
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
