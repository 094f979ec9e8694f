/*
 * Callbacks for choosing one user from a view or asking to show all users.
 */
package com.galrador.android.interfaces;

import com.EvbeVex.ODatingServices.UserEntity;

public interface IUserViewEvents 
{
	void userSelectedEvent(UserEntity user);
	void showAllUsers();

}
