/*
 * Lets a search list ask its host to remove a user from favourites or blocks.
 */
package com.galrador.android.interfaces;

public interface ISearchAdapterEvents 
{
	public void RemoveFromFavourite(int position, int userId);
	public void RemoveFromBlock(int position, int userId);
}
