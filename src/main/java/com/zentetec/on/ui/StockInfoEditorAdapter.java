/*
 * Binds a shared list of string-keyed maps to rows that show a stock code and name, with a delete
 * block and an optional lock toggle. getView inflates a row or reuses a recycled one and caches
 * its child views in ListRowViewHolder. It then attaches click handlers that report the row
 * position to the two callbacks given to the constructor. The list is kept by reference, so when
 * the lock handler writes "lock" back into a row's map, the caller's data changes too. Rows with
 * an empty stock code get neither handler, and lock controls appear only at positions below 20.
 */
package com.zentetec.on.UI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetec.on.R;

import java.util.ArrayList;
import java.util.HashMap;

public class StockInfoEditorAdapter extends BaseAdapter {

	/**
	 * Receives the position of the tapped row in listData.
	 */
	public interface ButtonDeleteOnClickListener {
		void onClick(int index);
	}

	/**
	 * The second argument is the new lock state as "true" or "false", which is the opposite of the
	 * row's state before the tap.
	 */
	public interface ButtonLockOnClickListener {
		void onClick(int index, String setyes);
	}

	ButtonDeleteOnClickListener deleteListener;
	Context context;
	LayoutInflater inflater;
	/**
	 * Every map must hold non-null "stockCode" and "stockChNamecn" values, since getView calls
	 * toString on both. A "lock" value is optional.
	 */
	ArrayList<HashMap<String, Object>> listData;
	/**
	 * When false, the whole lock block is hidden in every row.
	 */
	boolean showLock;
	ButtonLockOnClickListener lockListener;

	public StockInfoEditorAdapter(Context _context, ArrayList<HashMap<String, Object>> _listData, boolean _showlock, ButtonDeleteOnClickListener _deleteListener, ButtonLockOnClickListener _lockListener) {
		this.context = _context;
		this.listData = _listData;
		this.showLock = _showlock;
		this.deleteListener = _deleteListener;
		this.lockListener   = _lockListener;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of throwing.
		return (this.listData == null) ? 0 : this.listData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Looks up a row's child views once at inflation, so recycled rows skip the findViewById
	 * calls.
	 */
	static public class ListRowViewHolder {

		public TextView stockCode;
		public TextView stockChName;
        public LinearLayout stockDelete;

		public LinearLayout stockLock;
		public ImageView    lockIcon;

		public ListRowViewHolder(View _view) {
			this.stockCode = (TextView) _view.findViewById(R.id.stockCode);
			this.stockChName = (TextView) _view.findViewById(R.id.stockChName);
			this.stockDelete = (LinearLayout) _view.findViewById(R.id.block01);

			this.lockIcon = (ImageView) _view.findViewById(R.id.stockLockImage);
			this.stockLock = (LinearLayout) _view.findViewById(R.id.block04);
			// Stores the icon as the block's tag so a click handler can reach it from the clicked
			// view alone.
			this.stockLock.setTag(this.lockIcon);
		}

	}

	@Override
	public View getView(final int _position, View _convertView, ViewGroup _parent) {
		final int position = _position;
		View view = _convertView;
		ListRowViewHolder holder = null;

		// A null convert view means there is no row to recycle. Otherwise the holder that was
		// tagged onto the row when it was created is reused.
		if (view == null) {
			view = this.inflater.inflate(R.layout.stockinfoeditorsimpleclass1, null);
			holder = new ListRowViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ListRowViewHolder) view.getTag();
		}

		holder.stockCode.setText(     this.listData.get(position).get("stockCode").toString());
		holder.stockChName.setText(this.listData.get(position).get("stockChNamecn").toString());

		// An empty code marks a blank row. Setting null also clears a handler left over from the
		// row's previous use.
		if(this.listData.get(position).get("stockCode").toString().equalsIgnoreCase("")) {
			holder.stockDelete.setOnClickListener(null);
		} else {
			holder.stockDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StockInfoEditorAdapter.this.deleteListener != null) {
						StockInfoEditorAdapter.this.deleteListener.onClick(position);
					}
				}
			});
		}

		if(this.showLock) {

			// Only the first 20 rows that have a code show the icon; position 20 hides it even
			// when "lock" is "true". A row counts as locked only when its "lock" value reads
			// "true" in any case, so a missing key means unlocked.
			if (position < 20 && (!this.listData.get(position).get("stockCode").toString().equalsIgnoreCase(""))) {
				if ( (this.listData.get(position)).containsKey("lock") && (this.listData.get(position).get("lock").toString().equalsIgnoreCase("true"))) {
					((ImageView)holder.stockLock.getTag()).setImageResource(R.drawable.icon_lock);
					((ImageView)holder.stockLock.getTag()).setVisibility(View.VISIBLE);
				} else {
					((ImageView)holder.stockLock.getTag()).setImageResource(R.drawable.icon_unlock);
					((ImageView)holder.stockLock.getTag()).setVisibility(View.VISIBLE);
				}
			} else {
				((ImageView)holder.stockLock.getTag()).setImageResource(R.drawable.icon_unlock);
				((ImageView)holder.stockLock.getTag()).setVisibility(View.GONE);
			}

			// Uses the same test as the icon, so taps are handled only where the icon is visible.
			// Other rows drop any handler left over from recycling.
			if (position < 20 && (!this.listData.get(position).get("stockCode").toString().equalsIgnoreCase(""))) {
				holder.stockLock.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Without a lock callback a tap does nothing at all, and not even the
							// icon toggles.
							if (StockInfoEditorAdapter.this.lockListener != null) {

								// The callback is told the new state first, then the map is
								// updated and the icon is swapped in place without rebinding. For
								// example, a row with "true" reports "false", stores "false" and
								// shows the unlock icon.
								if ( (StockInfoEditorAdapter.this.listData.get(position)).containsKey("lock") && (StockInfoEditorAdapter.this.listData.get(position).get("lock").toString().equalsIgnoreCase("true"))) {

									StockInfoEditorAdapter.this.lockListener.onClick(position, "false");
									StockInfoEditorAdapter.this.listData.get(position).put("lock", "false");
									((ImageView)v.getTag()).setImageResource(R.drawable.icon_unlock);
									((ImageView)v.getTag()).setVisibility(View.VISIBLE);
								} else {
									StockInfoEditorAdapter.this.lockListener.onClick(position, "true");
									StockInfoEditorAdapter.this.listData.get(position).put("lock", "true");
									((ImageView)v.getTag()).setImageResource(R.drawable.icon_lock);
									((ImageView)v.getTag()).setVisibility(View.VISIBLE);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				holder.stockLock.setOnClickListener(null);
			}
		} else {
			// Hides the whole block, not just the icon.
			holder.stockLock.setVisibility(View.GONE);
		}

		return view;
	}

}
