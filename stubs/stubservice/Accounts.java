// Service replacement: settings and accounts (GetSettings, RegisterNewUser, Login, ForgotPassword,
// LogOff).
package stubservice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Base64;
import java.util.UUID;

import com.EvbeVex.ODatingServices.AppSettingsEntity;
import com.EvbeVex.ODatingServices.LoginStatus;
import com.EvbeVex.ODatingServices.MyUserEntity;
import com.EvbeVex.ODatingServices.ODResponseOfListOfAppSettingsEntity;
import com.EvbeVex.ODatingServices.ODResponseOfMyUserEntity;
import com.EvbeVex.ODatingServices.ODResponseOfRegistrationStatus;
import com.EvbeVex.ODatingServices.RegistrationStatus;
import com.EvbeVex.ODatingServices.VectorAppSettingsEntity;
import com.EvbeVex.ODatingServices.WS_Enums;

class Accounts {

	/** The region every account gets; the regional settings carry it too. */
	static final String REGION = "IL";

	private final Data data;
	private final VectorAppSettingsEntity settings = new VectorAppSettingsEntity();

	Accounts(Data data) throws IOException {
		this.data = data;
		BufferedReader in = new BufferedReader(new InputStreamReader(
				Accounts.class.getResourceAsStream("settings.tsv"), "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			String[] field = line.split("\t", -1);
			if (line.startsWith("#") || field.length < 4)
				continue;
			AppSettingsEntity setting = new AppSettingsEntity();
			setting.key = field[0];
			setting.value = field[1];
			setting.extra = field[2];
			setting.region = field[3];
			settings.add(setting);
		}
		in.close();
	}

	Object getSettings(Request request) throws Exception {
		return ServiceReplacement.ok(ODResponseOfListOfAppSettingsEntity.class, settings);
	}

	/**
	 * Regular: e-mail and the password's SHA-1 as AccessToken; Facebook: its id and token. The app
	 * registers a Facebook user at each sign-in without a stored session: an account with that
	 * Facebook id answers with its own state, and the Login that follows signs it in.
	 */
	Object registerNewUser(Request request) throws Exception {
		MyUserEntity user = new MyUserEntity(request.object("user"));
		RegistrationStatus status = new RegistrationStatus();
		status.deleteType = WS_Enums.EnumDeleteType.Deafult;
		MyUserEntity known = user.registrationType == WS_Enums.EnumRegistrationType.Facebook
				? data.userByFacebookId(user.facebookId) : null;
		status.alreadyExists = known == null && data.userByEmail(user.email) != null;
		if (known != null) {
			status.isValid = known.loginStatus.isValid;
			status.isActive = known.loginStatus.isActive;
			status.deleteType = known.loginStatus.deleteType;
			status.userId = known.userId;
		} else if (!status.alreadyExists) {
			user.userId = ++data.lastUserId;
			user.isAdmin = false;
			if (user.appRegion == null)
				user.appRegion = REGION;
			if (user.profilePicDataBase64 != null) {
				data.pictures.get("profile").put(user.userId,
						Base64.getMimeDecoder().decode(user.profilePicDataBase64));
				user.photoGuid = UUID.randomUUID().toString();
				user.profilePicDataBase64 = null;
			}
			user.loginStatus = loginStatus(true, WS_Enums.EnumDeleteType.Deafult);
			data.users.put(user.userId, user);
			status.isValid = status.isActive = true;
			status.userId = user.userId;
		}
		return ServiceReplacement.ok(ODResponseOfRegistrationStatus.class, status);
	}

	/**
	 * Regular: userName is the e-mail, password the SHA-1 hex (the AccessToken). Facebook: userName
	 * is the Facebook id and any token is taken (the sign-in service is not here) as the new one.
	 */
	Object login(Request request) throws Exception {
		String userName = request.text("userName");
		String password = request.text("password");
		boolean facebook = "Facebook".equals(request.text("registrationType"));
		MyUserEntity user = facebook ? data.userByFacebookId(userName) : data.userByEmail(userName);
		if (user == null || !user.loginStatus.isValid || !facebook && !user.accessToken.equals(password))
			return ServiceReplacement.ok(ODResponseOfMyUserEntity.class,
					refused(user == null ? WS_Enums.EnumDeleteType.Deafult : user.loginStatus.deleteType));
		if (facebook)
			user.accessToken = password;
		user.isOnline = true;
		user.unread = data.unread(user.userId);
		return ServiceReplacement.ok(ODResponseOfMyUserEntity.class, user);
	}

	Object forgotPassword(Request request) {
		String email = request.text("email");
		if (data.userByEmail(email) == null)
			return ServiceReplacement.bool(false, "Unknown e-mail");
		data.passwordRequests.add(email);
		return ServiceReplacement.bool(true, null);
	}

	Object logOff(Request request) throws Exception {
		request.caller().isOnline = false;
		return ServiceReplacement.bool(true, null);
	}

	static LoginStatus loginStatus(boolean valid, WS_Enums.EnumDeleteType deleteType) {
		LoginStatus status = new LoginStatus();
		status.isValid = valid;
		status.isActive = true;
		status.deleteType = deleteType;
		return status;
	}

	/** The reply to a refused login: no account data, every enum at its default. */
	private static MyUserEntity refused(WS_Enums.EnumDeleteType deleteType) {
		MyUserEntity user = new MyUserEntity();
		user.loginStatus = loginStatus(false, deleteType);
		user.deviceType = WS_Enums.EnumDeviceType.Android;
		user.registrationType = WS_Enums.EnumRegistrationType.Regular;
		user.education = WS_Enums.EnumProfileEducation.Default;
		user.myGender = user.wantGender = WS_Enums.EnumProfileGender.Default;
		user.region = WS_Enums.EnumProfileRegion.Default;
		user.relationWanted = WS_Enums.EnumProfileRelation.Default;
		user.smoking = WS_Enums.EnumProfileSmoking.Default;
		user.relationStatus = WS_Enums.EnumProfileStatus.Default;
		user.foodHabbit = WS_Enums.EmumFoodHabbit.Default;
		return user;
	}
}
