/*
 * Exercises the ODatingServices client against the service that LocalService starts in this JVM.
 * The tests cover registration, sign-in by e-mail and by Facebook, password recovery, sign-out, a
 * full round trip of a profile entity, and the null result of failed calls. Each test registers a
 * new account under a unique e-mail, so tests do not depend on one another or on accounts left by
 * earlier runs.
 */
package com.EvbeVex.ODatingServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubservice.LocalService;

/** Runs in the Robolectric sandbox like the app's tests, so all share one in-process service. */
@RunWith(RobolectricTestRunner.class)
public class ODatingServicesTest {

	/** Utils.sha1Hash("secret") */
	private static final String SECRET = "e53e230f35ee1f058832fec639bce320e95a6ebf";

	private final AppCredentials app = new AppCredentials();
	private final ODatingServices service = new ODatingServices();

	@Before
	public void setUp() throws Exception {
		// The client is pointed at the address that start returns.
		service.url = LocalService.start();
	}

	/** A new account as LoginActivity fills it in. */
	private static MyUserEntity newUser(WS_Enums.EnumRegistrationType type) {
		MyUserEntity user = new MyUserEntity();
		user.registrationType = type;
		user.deviceType = WS_Enums.EnumDeviceType.Android;
		// nanoTime keeps the address unique across tests and runs.
		user.email = "user" + System.nanoTime() + "@example.com";
		// At registration, accessToken carries the password hash that Login checks later.
		user.accessToken = SECRET;
		user.firstName = "Dana";
		user.education = WS_Enums.EnumProfileEducation.Default;
		user.smoking = WS_Enums.EnumProfileSmoking.Default;
		user.relationWanted = WS_Enums.EnumProfileRelation.Default;
		user.relationStatus = WS_Enums.EnumProfileStatus.Default;
		user.region = WS_Enums.EnumProfileRegion.Default;
		user.foodHabbit = WS_Enums.EmumFoodHabbit.Default;
		user.myGender = user.wantGender = WS_Enums.EnumProfileGender.Default;
		return user;
	}

	private ODResponseOfMyUserEntity login(String email, String sha1) {
		return service.Login(app, email, sha1, WS_Enums.EnumRegistrationType.Regular);
	}

	@Test
	public void registersSignsInAndOut() {
		MyUserEntity user = newUser(WS_Enums.EnumRegistrationType.Regular);
		ODResponseOfRegistrationStatus registered = service.RegisterNewUser(app, new UserCredentials(), user);
		// A new account must come back valid and must not already exist.
		assertTrue(registered.isSuccess && registered.data.isValid && !registered.data.alreadyExists);

		ODResponseOfMyUserEntity in = login(user.email, SECRET);
		assertTrue(in.isSuccess && in.data.loginStatus.isValid);
		// The sign-in reply carries the registered id and returns the password hash as the access
		// token.
		assertEquals(registered.data.userId, in.data.userId);
		assertEquals(SECRET, in.data.accessToken);
		// A hash that differs from SECRET only in its first character is rejected.
		assertFalse(login(user.email, "0" + SECRET.substring(1)).data.loginStatus.isValid);
		// Registering the same e-mail again reports that the account already exists.
		assertTrue(service.RegisterNewUser(app, new UserCredentials(), user).data.alreadyExists);

		assertTrue(service.ForgotPassword(app, user.email).isSuccess);
		// Recovery succeeds only for a known address.
		assertFalse(service.ForgotPassword(app, "nobody@example.com").isSuccess);
		UserCredentials credentials = new UserCredentials();
		credentials.userId = in.data.userId;
		credentials.userAccess = in.data.accessToken;
		assertTrue(service.LogOff(app, credentials).isSuccess);
	}

	@Test
	public void registersAndSignsInWithFacebook() {
		MyUserEntity user = newUser(WS_Enums.EnumRegistrationType.Facebook);
		user.facebookId = "fb" + System.nanoTime();
		ODResponseOfRegistrationStatus registered = service.RegisterNewUser(app, new UserCredentials(), user);
		assertTrue(registered.data.isValid);

		// Facebook sign-in takes the facebookId in place of an e-mail, and the token given at
		// sign-in replaces the registered one.
		MyUserEntity in = service.Login(app, user.facebookId, "token2", WS_Enums.EnumRegistrationType.Facebook).data;
		assertTrue(in.loginStatus.isValid);
		assertEquals(registered.data.userId, in.userId);
		assertEquals("token2", in.accessToken);
	}

	@Test
	public void anEntityWithEnumsVectorsAndNilsComesBackWhole() {
		MyUserEntity sent = newUser(WS_Enums.EnumRegistrationType.Regular);
		sent.myGender = WS_Enums.EnumProfileGender.Woman;
		sent.relationWanted = WS_Enums.EnumProfileRelation.Marrige;
		// Markup, quotes, an ampersand and CRLF all have to survive the request encoding.
		sent.about = "<b>Tom & \"Jerry\"</b>\r\nsecond line";
		sent.lat = 32.0853;
		sent.age = 31;
		sent.profilePics = new VectorInt32();
		sent.profilePics.add(4);
		sent.profilePics.add(9);
		sent.profilePicsUpdate = new VectorFBPictureEntity();
		sent.profilePicsUpdate.add(new FBPictureEntity());
		sent.profilePicsUpdate.get(0).pictureFBId = "p1";
		sent.profilePicsUpdate.get(0).isSelected = true;
		// The registration result is not checked here; the sign-in below shows whether it worked.
		service.RegisterNewUser(app, new UserCredentials(), sent);

		MyUserEntity got = login(sent.email, SECRET).data;
		// all but AppRegion, ProfilePicsUpdate, loginStatus, UserId and IsOnline, which the service sets
		for (int i = 0; i < sent.getPropertyCount(); i++)
			if (i != 7 && i != 14 && i != 15 && i != 17 && i != 24)
				assertEquals("index " + i, sent.getProperty(i), got.getProperty(i));
		// A field never set stays null and does not come back as an empty string.
		assertNull(got.lastName);
		assertEquals("p1", got.profilePicsUpdate.get(0).pictureFBId);
		assertTrue(got.profilePicsUpdate.get(0).isSelected);
	}

	@Test
	public void aFailedCallGivesNull() {
		// the service answers a fault: nobody is signed in
		assertNull(service.LogOff(app, new UserCredentials()));
		// the request cannot be written: its enums are not set
		assertNull(service.RegisterNewUser(app, new UserCredentials(), new MyUserEntity()));
	}
}
