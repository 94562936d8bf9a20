package com.zentetec.on.cCustomView;

import com.zentetec.on.sectornews.AllSectorsNewsViewHolder;

/** The row holder of the older lists; its body stands in the tree as AllSectorsNewsViewHolder. */
public class cListViewHolder extends AllSectorsNewsViewHolder {
}
