/*
 * Bundles a list of messages with a maxid used for sorting.
 */
package com.galrador.android.Objects;

import com.EvbeVex.ODatingServices.PrivateMessageEntity;

import java.util.Vector;

public class MessagesData  implements Comparable<MessagesData>{
	public Vector<PrivateMessageEntity> messages; 
	public int maxid;
	@Override
	public int compareTo(MessagesData another) {
		// Sorts descending: for maxid 5 against 9 this returns 4, so 9 sorts first.
		return another.maxid-maxid;
	}
}
