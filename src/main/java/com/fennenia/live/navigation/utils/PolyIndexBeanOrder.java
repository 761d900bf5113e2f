/*
 * Pairs a polyline point id with its distance; natural ordering sorts by id, while
 * DistanceComparator sorts by distance, both ascending.
 */
package com.fennenia.live.navigation.utils;

import java.util.Comparator;

public class PolyIndexBeanOrder implements Comparable<PolyIndexBeanOrder> {
    public static Comparator<PolyIndexBeanOrder> DistanceComparator = new Comparator<PolyIndexBeanOrder>() {

		@Override
		public int compare(final PolyIndexBeanOrder ib1, final PolyIndexBeanOrder ib2) {
			// Distances 30 and 45 give -15, placing the nearer entry first.
			return ib1.getDistance() - ib2.getDistance();
		}
	}; 

	public PolyIndexBeanOrder() {
	}

	public PolyIndexBeanOrder( int id, int distance ) {
        this.id   = id;
        this.distance = distance;
    }
	
    private int distance = -1;
    
	private int id = -1;

	public int getId() {
        return this.id;
    }

	public int getDistance() {
        return this.distance;
    }

	public void setId(int id) {
        this.id = id;
    }

	public void setDistance(int distance) {
        this.distance = distance;
    }

    @Override
    public int compareTo( final PolyIndexBeanOrder o ) {
    	// Ids 3 and 7 give -4, so id 3 sorts first.
    	return this.id - o.id;
    }

    @Override
    public String toString() {
        return "[id="+this.id+", Distance="+this.distance+"]";
    }

}
