/*
 * Collects a registering user's public photos and then submits the whole registration. Each photo
 * goes through a storage permission check, the Crop picker, a 3:4 crop into a cache file, a resize
 * and an upload, and the adapter stores the returned id with the local URI. The continue button
 * saves the adapter's photos into RegistrationUserCache, builds the registration JSON from that
 * cached user and registers. It then fetches the account with the returned token and opens
 * MainActivity. newPhotoUri carries the crop target from the pick result to the crop result, so
 * those two results must arrive in that order.
 */
package com.normemex.missgorgeous.ui.fragments.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.creativityapps.gmailbackgroundlibrary.BackgroundMail;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.api.ApiClient;
import com.normemex.missgorgeous.controllers.AddPublicPhotosRecyclerAdapter;
import com.normemex.missgorgeous.model.Gender;
import com.normemex.missgorgeous.model.GetAccountResponse;
import com.normemex.missgorgeous.model.LoginErrorModel;
import com.normemex.missgorgeous.model.RegistrationResponseModel;
import com.normemex.missgorgeous.model.TempPhoto;
import com.normemex.missgorgeous.model.UploadImageResponseModel;
import com.normemex.missgorgeous.model.User;
import com.normemex.missgorgeous.ui.activities.BaseActivity;
import com.normemex.missgorgeous.ui.activities.LoginActivity;
import com.normemex.missgorgeous.ui.dialogs.ErrorDialogFragment;
import com.normemex.missgorgeous.ui.main.MainActivity;
import com.normemex.missgorgeous.utils.BitmapHelper;
import com.normemex.missgorgeous.utils.RegistrationUserCache;
import com.normemex.missgorgeous.utils.UserCache;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the adapter's callback target, so avatar, delete and add clicks from each row land in
 * this fragment.
 */
public class AddPhotosFragment extends ContinueButtonFragment implements
		AddPublicPhotosRecyclerAdapter.Callbacks {

	/**
	 * Size limit passed to BitmapHelper.resizeBitmap for each cropped photo before it is encoded
	 * and uploaded.
	 */
	private static final int MAX_NEW_PHOTO_DIM = 1200;
	/**
	 * Request code that ties onRequestPermissionsResult back to the storage request made in
	 * onAddPhotoButtonClicked.
	 */
	private static final int PERMISSION_READ_EXTERNAL_STORAGE = 1000;

	private ImageView progressSpinner90;
	private ImageView progressSpinner100;
	private TextView title;
	private Animation animRotate;

	private RecyclerView recyclerView;
	/**
	 * Starts with no photos. initFromCache may replace it with a new adapter, so code must read
	 * this field rather than keep an earlier reference.
	 */
	private AddPublicPhotosRecyclerAdapter recyclerAdapter = new AddPublicPhotosRecyclerAdapter(null, this);

	/**
	 * Crop output file chosen when the pick result arrives. It is read again when the crop result
	 * arrives and when the upload succeeds.
	 */
	private Uri newPhotoUri;

	public AddPhotosFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_add_photos, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getView() == null)
			return;

		recyclerView = getView().findViewById(R.id.recyclerView);
		recyclerView.setAdapter(recyclerAdapter);

		progressSpinner90 = getView().findViewById(R.id.progressSpinner90);
		progressSpinner100 = getView().findViewById(R.id.progressSpinner100);
		title = getView().findViewById(R.id.title);

		// initFromCache needs recyclerView and both spinners set above, because it may swap the
		// adapter and call dataIsValid, which toggles the spinners.
		initFromCache();
		setAnimations();
	}

	private void setAnimations() {
		Animation animationRight = AnimationUtils.loadAnimation(getContext(), R.anim.lefttoright);
		animRotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);

		progressSpinner90.startAnimation(animRotate);
		title.startAnimation(animationRight);
	}

	private void initFromCache() {
		final User user = RegistrationUserCache.getUser(getContext());

		// The list is restored only for a cached user with at least one temp public photo.
		// Otherwise the empty adapter stays.
		if ((user != null) && (user.getTempPublicPhotos() != null)
				&& (user.getTempPublicPhotos().size() != 0)) {

			recyclerAdapter = new AddPublicPhotosRecyclerAdapter(
					user.getTempPublicPhotos(), this);
			recyclerView.setAdapter(recyclerAdapter);

			// With four or more restored photos, the continue button is selected right away.
			if (dataIsValid())
				enableContinueButton();
		}
	}

	@Override
	public ImageButton getContinueButton() {
		// Returns null before the view exists, and ContinueButtonFragment skips the toggle in that
		// case.
		if (getView() == null)
			return null;

		final ImageButton button = getView().findViewById(R.id.continueButton);
		// A fresh listener is installed on every call. The enable and disable helpers call this
		// getter, so the listener is reset on each state change.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final User user = RegistrationUserCache.getUser(getContext());
				// The adapter's photos are written to the cache first, because
				// onClickContinueButton reads them back from there.
				user.setTempPublicPhotos(recyclerAdapter.getPhotos());
				RegistrationUserCache.updateUser(getContext(), user);

				onClickContinueButton();
			}
		});

		return button;
	}

	private void onClickContinueButton() {
		final User user = RegistrationUserCache.getUser(getContext());
		// Registration is skipped silently when the cache holds fewer than three photos. For
		// example, with two photos nothing is sent and no dialog appears.
		if (user.getTempPublicPhotos().size() < 3)
			return;

		// createUser also writes the adapter's photos into the cached user's private photo list
		// before building the request body.
		final JsonObject json = createUser();

		((BaseActivity)getContext()).showProgressDialog();
		ApiClient.registerUser(getContext(), json, new Callback<RegistrationResponseModel>() {
			@Override
			public void onResponse(Call<RegistrationResponseModel> call, Response<RegistrationResponseModel> response) {
				// A null context means the fragment is no longer attached, so no UI work is done.
				if (getContext() == null)
					return;

				((BaseActivity)getContext()).hideProgressDialog();
				// The access token from the registration response drives the account fetch, which
				// shows its own progress dialog.
				getUserAccount(response.body().getAccessToken());

				// The cached registration data is cleared as soon as the account request starts,
				// not when it completes.
				RegistrationUserCache.clearUser(getContext());
			}

			@Override
			public void onFailure(Call<RegistrationResponseModel> call, Throwable t) {
				if (getContext() == null)
					return;

				// A failure report carrying the user's email and the error message is mailed
				// before the dialog is shown.
				sendEmail(t, user);

				final String dialogTittle = getString(R.string.error_modal_title);

				String errorText = getString(R.string.server_callback_error);

				// Only this exact resolver message switches to the connectivity error text. Any
				// other failure keeps the generic server error.
				if ("Unable to resolve host \"app.example\": No address associated with hostname".equals(t.getMessage()))
					errorText = getString(R.string.internet_connection_error);

				((BaseActivity)getContext()).hideProgressDialog();

				ErrorDialogFragment.newInstance(dialogTittle, errorText, "Dialog_V1")
						.show(((AppCompatActivity)getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
			}
		});
	}

	/**
	 * Builds the registration body from the cached user: account fields, gender, six interest
	 * flags and photo ids. The avatar id comes from getTempAvatar, public lists each temp public
	 * photo's uri id in order, and private is always an empty array. Interests and the temp avatar
	 * must already be set, or the calls on them throw NullPointerException.
	 */
	private JsonObject createUser() {
		final User user = RegistrationUserCache.getUser(getContext());
		user.setTempPrivatePhotos(recyclerAdapter.getPhotos());
		RegistrationUserCache.updateUser(getContext(), user);

		final JsonObject userObj = new JsonObject();
		userObj.addProperty("username", user.getUsername());
		userObj.addProperty("first_name", user.getFirstName());
		userObj.addProperty("last_name", user.getLastName());
		userObj.addProperty("email", user.getEmail());
		userObj.addProperty("password", user.getPassword());
		userObj.addProperty("city_id", user.getPlaceId());
		userObj.addProperty("country", user.getCountry());
		userObj.addProperty("birthday", user.getBirthday());
		// Any gender other than MALE, including null, is sent as female.
		userObj.addProperty("gender",
				(user.getGender() == Gender.MALE) ? "male" : "female");

		final JsonObject interestsObject = new JsonObject();
		interestsObject.addProperty("chat", user.getInterests().isChat());
		interestsObject.addProperty("marriage", user.getInterests().isMarriage());
		interestsObject.addProperty("relationship", user.getInterests().isRelationship());
		interestsObject.addProperty("partner", user.getInterests().isPartner());
		interestsObject.addProperty("gifts", user.getInterests().isGifts());
		interestsObject.addProperty("fun", user.getInterests().isFun());
		userObj.add("interests", interestsObject);

		final JsonObject photosObject = new JsonObject();
		photosObject.addProperty("avatar", user.getTempAvatar().getUri_id());

		final JsonArray publicObj = new JsonArray();
		for (int i = 0; i < user.getTempPublicPhotos().size(); i++) {
			publicObj.add(user.getTempPublicPhotos().get(i).getUri_id());
		}

		photosObject.add("public", publicObj);
		photosObject.add("private", new JsonArray());
		userObj.add("photos", photosObject);

		return userObj;
	}

	/**
	 * Fetches the account for a new token. On success, both the token and the returned user go
	 * into UserCache, and MainActivity replaces the login activity.
	 */
	private void getUserAccount(final String accessToken) {
		((BaseActivity)getContext()).showProgressDialog();
		ApiClient.getAccount(getContext(), accessToken,
				new Callback<GetAccountResponse>() {
					@Override
					public void onResponse(Call<GetAccountResponse> call,
										   Response<GetAccountResponse> response) {
						if (getContext() == null)
							return;

						UserCache.putAccessToken(getContext(), accessToken);
						UserCache.putUser(getContext(), response.body().getUser());

						startActivity(new Intent(getContext(), MainActivity.class));
						((LoginActivity) getContext()).finish();
					}

					@Override
					public void onFailure(Call<GetAccountResponse> call, Throwable t) {
						if (getContext() == null) {
							return;
						}

						// Same connectivity check as in registration. Other failures fall through
						// to parsing the message as an error body.
						if ("Unable to resolve host \"app.example\": No address associated with hostname".equals(t.getMessage())) {
							((BaseActivity) getContext()).hideProgressDialog();
							ErrorDialogFragment.newInstance(getString(R.string.error_modal_title), getString(R.string.internet_connection_error), "Dialog_V1")
									.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
						} else {
							((BaseActivity) getContext()).hideProgressDialog();

							final Gson gson = new Gson();
							LoginErrorModel loginErrorModel = null;
							try {
								// A message that is not valid JSON leaves loginErrorModel null and
								// leads to the plain finish below.
								loginErrorModel = gson.fromJson(t.getMessage(), LoginErrorModel.class);
							} catch (JsonSyntaxException e) {
								// not a JSON error body: no timer
							}
							// An error body that carries a timer still counts as signed in: the
							// token and a user holding only that timer are cached, and
							// MainActivity opens. Without a timer, the activity simply finishes.
							if (loginErrorModel != null && loginErrorModel.getData() != null && loginErrorModel.getData().getTimer() != null) {
								UserCache.putAccessToken(getContext(), accessToken);

								User user = new User();
								user.setTimer(loginErrorModel.getData().getTimer());
								UserCache.putUser(getContext(), user);

								startActivity(new Intent(getContext(), MainActivity.class));
								((LoginActivity) getContext()).finish();
							} else {
								getActivity().finish();
							}
						}
					}
				});
	}

	/*
     * Returns true if there are four or more photos added.
     */
	@Override
	public boolean dataIsValid() {
		// Besides answering, this swaps the spinners. For example, three photos show the 90
		// spinner and return false, while four show the 100 spinner and return true.
		if (recyclerAdapter.getItemCount() < 4) {
			progressSpinner90.setVisibility(View.VISIBLE);
			progressSpinner100.setVisibility(View.GONE);

			return false;
		}

		progressSpinner100.setVisibility(View.VISIBLE);
		progressSpinner90.setVisibility(View.GONE);

		return true;
	}

	@Override
	public void onProfilePictureButtonClicked(int position) {
		recyclerAdapter.changeAvatar(position);
	}

	@Override
	public void onDeletePhotoButtonClicked(int position) {
		// A delete can only lower the count, so the button is re-checked only for disabling, never
		// for enabling.
		recyclerAdapter.removePhoto(position, getContext());

		if (!dataIsValid()) {
			disableContinueButton();
		}
	}

	@Override
	public void onAddPhotoButtonClicked() {
		// Check for the external storage permission.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// Below Android M, storage access is granted at install, so the picker opens without a
			// runtime check.
			Crop.pickImage(getContext(), this);
		} else {
			if (ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.READ_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {
				// permission is granted, open the image picker
				Crop.pickImage(getContext(), this);
			} else {

				// If the user grants access, the picker opens from onRequestPermissionsResult.
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
						PERMISSION_READ_EXTERNAL_STORAGE);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == PERMISSION_READ_EXTERNAL_STORAGE) {
			// A denied request, or an empty result array from a cancelled one, does nothing.
			if (grantResults.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// permission was granted
				Crop.pickImage(getContext(), this);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {
			// The pick result starts a 3:4 crop into a new randomly named JPEG in the cache
			// directory. The crop result below decodes that same file.
			newPhotoUri = Uri.fromFile(new File(getContext().getCacheDir(), UUID.randomUUID() + ".jpg"));
			Crop.of(result.getData(), newPhotoUri)
					.withAspect(3, 4)
					.start(getContext(), this);
		} else if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
			try {
				((BaseActivity)getContext()).showProgressDialog();

				// Decodes the cropped file, resizes it with the 1200 limit and encodes it into the
				// string sent to the server.
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), newPhotoUri);
				bitmap = BitmapHelper.resizeBitmap(bitmap, MAX_NEW_PHOTO_DIM);
				String encodedImage = BitmapHelper.encode(bitmap);

				ApiClient.uploadRegistrationImage(getContext(), encodedImage, new Callback<UploadImageResponseModel>() {
					@Override
					public void onResponse(Call<UploadImageResponseModel> call, Response<UploadImageResponseModel> response) {
						if (getContext() == null)
							return;

						((BaseActivity)getContext()).hideProgressDialog();

						// Stores the local URI string with the server's url id, which createUser
						// later sends as this photo's id.
						recyclerAdapter.addPhoto(new TempPhoto(newPhotoUri.toString(), response.body().getUrlId()));

						if (dataIsValid()) {
							enableContinueButton();
						}
					}

					@Override
					public void onFailure(Call<UploadImageResponseModel> call, Throwable t) {
						if (getContext() == null)
							return;

						final String dialogTittle = getString(R.string.error_modal_title);
						String errorText = getString(R.string.photo_upload_error);

						if ("Unable to resolve host \"app.example\": No address associated with hostname".equals(t.getMessage()))
							errorText = getString(R.string.internet_connection_error);

						((BaseActivity)getContext()).hideProgressDialog();

						ErrorDialogFragment.newInstance(dialogTittle, errorText, "Dialog_V1")
								.show(((AppCompatActivity)getContext()).getSupportFragmentManager(), ErrorDialogFragment.TAG);
					}
				});
			} catch (IOException e) {
				// If the bitmap cannot be read, the error is only logged and no upload starts.
				e.printStackTrace();
			}
		}

		// The superclass call runs for every request code, including the two handled above.
		super.onActivityResult(requestCode, resultCode, result);
	}

	/**
	 * Mails a registration failure report through BackgroundMail with the user's email. An empty
	 * exception message is reported with a fixed 404 text instead of the message itself.
	 */
	private void sendEmail(Throwable e, User user) {
		BackgroundMail mail = new BackgroundMail(getContext());

		mail.setGmailUserName("service@mail.example");
		mail.setGmailPassword("GMAIL_PASSWORD");
		mail.setMailTo("reports@mail.example");
		mail.setFormSubject("Luxxdate registration failure report");

		if (e != null && "".equals(e.getMessage()))
			mail.setFormBody("User with email: " + user.getEmail() + " Failed to register. Message: 404 Not Found, server could not find the requested URL");
		else
			mail.setFormBody("User with email: " + user.getEmail() + " Failed to register. Message: " + e.getMessage());

		mail.send();
	}
}
