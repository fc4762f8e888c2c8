package com.mm.android.direct.widget.wheel;

import java.util.List;

/**
 * The simple Array wheel adapter
 * 
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
	
	/** The default items length */
	public static final int DEFAULT_LENGTH = -1;
	
    // items
    private List<T> items;
    // length
    private int length;	
	
    /**
     * Constructor
     * @param items the items
     * @param length the max items length
     */
    public ArrayWheelAdapter(List<T> items, int length) {
        this.items = items;
        this.length = length;
    }
    
    /**
     * Contructor
     * @param items the items
     */
    public ArrayWheelAdapter(List<T> items) {
        this(items, DEFAULT_LENGTH);
    }

	@Override
	public String getItem(int index) {
        // An empty list gives null. Any out-of-range index returns the last item instead of
        // throwing.
        if (items.size() == 0) return null;
		if (index >= 0 && index < items.size()) {
			return items.get(index).toString();
		}
		
		return items.get(items.size()-1).toString();
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public int getMaximumLength() {
		// A non-positive length is computed once from the longest toString() and cached. For
		// example, "5" and "10" give 2, so 3 is returned. An empty list keeps -1 and returns 0.
		if(length <= 0){
			for(T item : items){
				length = Math.max(length, item.toString().length());
			}
		}	// end if
		
		return length+1;
	}

}
