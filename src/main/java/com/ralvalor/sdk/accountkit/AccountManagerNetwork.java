/*
 * Connects the app to an account backend over HTTP through Retrofit, and keeps the current user
 * and session tokens both in memory and in AccountStorage. The constructor builds two OkHttp
 * clients that share one single-request dispatcher. The authenticated client adds the access token
 * to each request and refreshes tokens through AccessTokenAuthenticator, whose listener writes new
 * tokens back through updateTokenInfos. Sign-up and sign-in callbacks check the response, install
 * the tokens, persist the user and then call updateUser, which notifies the registered listeners.
 * restoreFromStorage runs at the end of construction and rebuilds the session from storage, so
 * getCurrentUser has a value from the start.
 */
package com.ralvalor.sdk.accountkit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Every network method returns void and reports its outcome only through the callback it is given;
 * the result arrives later, when Retrofit delivers the enqueued call.
 */
class AccountManagerNetwork implements AccountManager {

	//region Private attributes
	@NonNull private User currentUser;

	/**
	 * A null value means there is no session. getFeatures and getMyCredentialAccountState then
	 * fail at once, and the interceptor sends requests without an authorization header.
	 */
	@Nullable
	private TokenInfos tokenInfos;
	private final AccountStorage accountStorage;
	/**
	 * Sent in request bodies, and also used as the key that picks this app's entry out of the
	 * per-app feature maps the backend returns.
	 */
	private final String appId;
	private final String installationId;
	/**
	 * Receives only transport-failure reports from sendOnErrorReport; HTTP error statuses never
	 * reach it.
	 */
	@Nullable
	private AccountManager.Listener accountManagerListener;
	private final String deviceCurrentLanguage;

	/**
	 * Duplicates are kept out by registerOnUserChangedListener, and every entry is called on each
	 * updateUser, in registration order.
	 */
	private List<AccountManager.OnUserChangedListener> onUserChangedListeners;

	/**
	 * Read timeout in seconds, applied to both OkHttp clients.
	 */
	private final int DEFAULT_TIMEOUT = 25;
	private UserNonAuthenticatedService userNonAuthenticatedService;
	private UserAuthenticatedService userAuthenticatedService;
	private FeatureAuthenticatedService featureAuthenticatedService;
	//endregion

	//region Constructor and life cycle

	/**
	 * Initialize a new instance of <code>AccountManagerNetwork</code>
	 *
	 * @param accountStorage  The account storage interface
	 * @param appId           The application id on the platform
	 * @param installationId  The application installation id
	 * @param currentLanguage The current language of the device
	 * @param devMode         If the sdk is on debug mode
	 * @param listener		  The listener on the manager
	 */
	AccountManagerNetwork(final AccountStorage accountStorage, final String appId,
							  final String installationId, final String currentLanguage,
							  final boolean devMode, @Nullable final AccountManager.Listener listener) {
		// All four values are checked before anything is assigned, so a rejected argument leaves
		// no half-built instance in use.
		Precondition.checkNotNull(accountStorage);
		Precondition.checkNotNull(appId);
		Precondition.checkNotNull(installationId);
		Precondition.checkNotNull(currentLanguage);

		this.deviceCurrentLanguage = currentLanguage;
		this.accountStorage = accountStorage;
		this.installationId = installationId;
		this.appId = appId;
		this.accountManagerListener = listener;
		onUserChangedListeners = new ArrayList<>();

		// One lenient Gson instance backs the converters of all three Retrofit instances, so every
		// endpoint parses the same way.
		final Gson gson = new GsonBuilder().setLenient().create();

		// The same Dispatcher is given to both clients below.
		final Dispatcher dispatcher = new Dispatcher();
		// With at most one request in flight across both clients, every call this manager makes,
		// authenticated or not, runs one at a time in the order it was enqueued.
		dispatcher.setMaxRequests(1);

		// Has no interceptor or authenticator, so sign-up and sign-in requests and the
		// authenticator's own refresh service never carry the access token.
		OkHttpClient nonAuthenticatedOkHttpClient = new OkHttpClient.Builder()
				.dispatcher(dispatcher)
				.readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
				.build();
		Retrofit nonAuthenticatedRetrofit = new Retrofit.Builder()
				.baseUrl(devMode ? "https://dev-auth.service.example" : "https://auth.service.example")
				.addConverterFactory(GsonConverterFactory.create(gson))
				.client(nonAuthenticatedOkHttpClient)
				.build();

		userNonAuthenticatedService = nonAuthenticatedRetrofit.create(UserNonAuthenticatedService.class);

		// Routes tokens produced by the authenticator into updateTokenInfos, so a refreshed
		// session is held in memory and in storage alike.
		AccessTokenAuthenticator.UpdateTokenInfosListener updateTokenInfosListener = createUpdateTokenInfosListener();

		// Gets this manager and the non-authenticated service, which keeps refresh requests off
		// the client whose interceptor and authenticator it belongs to.
		AccessTokenAuthenticator authenticator = new AccessTokenAuthenticator(this, updateTokenInfosListener);
		authenticator.setUserNonAuthenticatedService(userNonAuthenticatedService);

		Interceptor interceptor = new Interceptor() {
			@Override
			public Response intercept(@NonNull Chain chain) throws IOException {
				// tokenInfos is read when each request is sent, not when the client is built, so
				// tokens replaced by sign-in or by a refresh apply to the next request with no
				// need to rebuild the client.
				if (tokenInfos != null) {
					Request request = chain.request().newBuilder()
							.addHeader(AccountConstant.REQUEST_AUTHORIZATION_HEADER, tokenInfos.getAccessToken())
							.build();
					return chain.proceed(request);
				} else {
					return chain.proceed(chain.request());
				}
			}
		};

		// OkHttp calls the authenticator when a response comes back 401, so any authenticated call
		// can lead to a token refresh before it completes.
		OkHttpClient userAuthOkHttpClient = new OkHttpClient.Builder()
			.addInterceptor(interceptor)
			.readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
			.authenticator(authenticator)
			.dispatcher(dispatcher)
			.build();

		// Same host as the non-authenticated service, but it goes through the authenticated
		// client, so its calls carry the token header.
		Retrofit userAuthRetrofit = new Retrofit.Builder()
				.baseUrl(devMode ? "https://dev-auth.service.example" :
						  "https://auth.service.example")
				.addConverterFactory(GsonConverterFactory.create(gson))
				.client(userAuthOkHttpClient)
				.build();

		userAuthenticatedService = userAuthRetrofit.create(UserAuthenticatedService.class);

		// A different host that shares userAuthOkHttpClient, so feature and purchase calls get the
		// same header injection and refresh handling.
		Retrofit featureAuthRetrofit = new Retrofit.Builder()
				.baseUrl(devMode ? "https://dev-api.service.example" : "https://api.service.example")
				.addConverterFactory(GsonConverterFactory.create(gson))
				.client(userAuthOkHttpClient)
				.build();
		featureAuthenticatedService = featureAuthRetrofit.create(FeatureAuthenticatedService.class);

		// Must come last: updateUser walks onUserChangedListeners, which has to exist by now.
		// Since the list is still empty here, restoring notifies no one.
		restoreFromStorage();
	}

	//endregion

	//region Public behaviour

	/** {@inheritDoc} */
	@Override
	@NonNull
	public User getCurrentUser() {
		return currentUser;
	}

	/** {@inheritDoc} */
	@Override
	public void signUpAnonymously(@NonNull final SimpleRequestCallback callback) {
		Precondition.checkNotNull(callback);

		final AnonymousSignUpBody body =
			new AnonymousSignUpBody(appId, AccountConstant.DEVICE_TYPE, installationId);

		Call<AnonymousSignUpResponse> call = userNonAuthenticatedService
												.registerAnonymousUser(body);
		call.enqueue(new Callback<AnonymousSignUpResponse>() {
			@Override
			public void onResponse(@NonNull Call<AnonymousSignUpResponse> call,
								   @NonNull retrofit2.Response<AnonymousSignUpResponse> response) {
				// A non-2xx answer passes the HTTP status code straight to the callback.
				// REQUEST_DEFAULT_ERROR_CODE is kept for bodies that are empty or incomplete and
				// for transport failures.
				if (!response.isSuccessful()) {
					callback.onRequestFailed(response.code());
					return;
				}
				AnonymousSignUpResponse anonymousSignUpResponse = response.body();
				// All four fields are required; accessTokenExpirationTime is not checked and is
				// passed to TokenInfos as received.
				if (anonymousSignUpResponse == null
						|| anonymousSignUpResponse.accessToken == null
						|| anonymousSignUpResponse.refreshToken == null
						|| anonymousSignUpResponse.userInstanceId == null
						|| anonymousSignUpResponse.anonymousUserName == null) {
					callback.onRequestFailed(AccountConstant.REQUEST_DEFAULT_ERROR_CODE);
					return;
				}


				tokenInfos = new TokenInfos(anonymousSignUpResponse.accessToken,
											anonymousSignUpResponse.refreshToken,
											anonymousSignUpResponse.accessTokenExpirationTime);
				// Sets the field again and writes the tokens to storage; saveTokenInfos below
				// writes the same three values a second time.
				updateTokenInfos(tokenInfos);
				// Listeners are notified here, before the anonymous user's id, name and type are
				// written to storage on the following lines.
				updateUser(new User(AuthType.Anonymous, anonymousSignUpResponse.userInstanceId,
					new ArrayList<Feature>(), false));
				saveAnonymousUserInfos(anonymousSignUpResponse);
				saveTokenInfos(tokenInfos);
				// Clears the stored feature list so that a later restoreFromStorage cannot give
				// the new anonymous user a previous user's features.
				accountStorage.clearValue(AccountConstant.FEATURES_KEY);

				callback.onRequestSucceeded();
			}

			@Override
			public void onFailure(@NonNull Call<AnonymousSignUpResponse> call, @NonNull Throwable t) {
				sendOnErrorReport("registerAnonymousUser", t.getMessage());
				callback.onRequestFailed(AccountConstant.REQUEST_DEFAULT_ERROR_CODE);
			}
		});
	}

	/** {@inheritDoc} */
	@Override
	public void signUpEmail(@NonNull final String email, @Nullable  final String password,
								@Nullable final Boolean acceptTerms,
								@NonNull final SimpleRequestCallback callback) {
		Precondition.checkNotNull(email);
		Precondition.checkNotNull(callback);

		// Only the shape of the address is checked: "a@" passes, while "" and "abc" fail with
		// REQUEST_ERROR_CODE_MAIL_MALFORMED and send no request.
		if (email.isEmpty() || !email.contains("@")) {
			callback.onRequestFailed(REQUEST_ERROR_CODE_MAIL_MALFORMED);
			return;
		}

		// A null password skips the length check and goes into the body as null; only a non-null
		// password that is too short is rejected locally.
		if (password != null) {
			if (password.length() < REQUEST_CREDENTIALS_PASSWORD_MINIMUM_CHAR) {
				callback.onRequestFailed(REQUEST_ERROR_CODE_PASSWORD_MALFORMED);
				return;
			}
		}

		final EmailSignUpBody signUpBody =
				new EmailSignUpBody(appId, AccountConstant.DEVICE_TYPE,
									installationId, email, password, deviceCurrentLanguage,
									acceptTerms);
		Call<EmailSignUpResponse> call = userNonAuthenticatedService.registerEmailUser(signUpBody);
		call.enqueue(new Callback<EmailSignUpResponse>() {
			@Override
			public void onResponse(@NonNull Call<EmailSignUpResponse> call,
								   @NonNull retrofit2.Response<EmailSignUpResponse> response) {
				if (!response.isSuccessful()) {
					callback.onRequestFailed(response.code());
					return;
				}

				EmailSignUpResponse emailSignUpResponse = response.body();

				if (emailSignUpResponse == null
						|| emailSignUpResponse.accessToken == null
						|| emailSignUpResponse.refreshToken == null
						|| emailSignUpResponse.userInstanceId == null) {
					callback.onRequestFailed(AccountConstant.REQUEST_DEFAULT_ERROR_CODE);
					return;
				}

				tokenInfos = new TokenInfos(emailSignUpResponse.accessToken,
											emailSignUpResponse.refreshToken,
											emailSignUpResponse.accessTokenExpirationTime);
				updateTokenInfos(tokenInfos);
				// A new email account always starts unverified and with no features. Stored
				// features from a previous user are dropped.
				updateUser(new User(AuthType.Registered, emailSignUpResponse.userInstanceId,
					new ArrayList<Feature>(), false));
				// Writes the id, the Registered type and an unverified mail flag. The tokens were
				// already persisted by updateTokenInfos just above.
				saveRegisteredUserInfos(emailSignUpResponse.userInstanceId, false);
				accountStorage.clearValue(AccountConstant.FEATURES_KEY);

				callback.onRequestSucceeded();
			}

			@Override
			public void onFailure(@NonNull Call<EmailSignUpResponse> call, @NonNull Throwable t) {
				sendOnErrorReport("registerEmailUser", t.getMessage());
				callback.onRequestFailed(AccountConstant.REQUEST_DEFAULT_ERROR_CODE);
			}
		});

	}

	/** {@inheritDoc} */
	@Override
	public void signInEmail(@NonNull String email, @NonNull String password,
								@NonNull final SimpleRequestCallback callback) {
		Precondition.checkNotNull(email);
		Precondition.checkNotNull(password);
		Precondition.checkNotNull(callback);

		if (email.isEmpty() || !email.contains("@")) {
			callback.onRequestFailed(REQUEST_ERROR_CODE_MAIL_MALFORMED);
			return;
		}

		 // password was checked as non-null above, so length() is safe here.
		 if (password.length() < REQUEST_CREDENTIALS_PASSWORD_MINIMUM_CHAR) {
		 	 // password must be at least 5 chars
			callback.onRequestFailed(REQUEST_ERROR_CODE_PASSWORD_MALFORMED);
			return;
		}

		final EmailSignInBody signInBody =
			new EmailSignInBody(appId, AccountConstant.DEVICE_TYPE, installationId, email,
								password);
		// Asks the sign-in endpoint to embed features and email state in its response, so that the
		// signed-in user is complete without follow-up calls.
		String[] include = new String[] {
			UserNonAuthenticatedService.OPTIONAL_ADDITIONAL_DATA_QUERY_FEATURES,
			UserNonAuthenticatedService.OPTIONAL_ADDITIONAL_DATA_QUERY_EMAIL_STATE};
		Call<EmailSignInResponse> call = userNonAuthenticatedService
											.signInEmailUser(include, signInBody);
		call.enqueue(new Callback<EmailSignInResponse>() {
			@Override
			public void onResponse(@NonNull Call<EmailSignInResponse> call,
								   @NonNull retrofit2.Response<EmailSignInResponse> response) {
				if (!response.isSuccessful()) {
					callback.onRequestFailed(response.code());
					return;
				}

				EmailSignInResponse emailSignInResponse = response.body();

				if (emailSignInResponse == null
						|| emailSignInResponse.accessToken == null
						|| emailSignInResponse.refreshToken == null
						|| emailSignInResponse.userInstanceId == null) {
					callback.onRequestFailed(AccountConstant.REQUEST_DEFAULT_ERROR_CODE);
					return;
				}

				// Stored features from a previous user are dropped; this user's are saved below.
				accountStorage.clearValue(AccountConstant.FEATURES_KEY);
				// Stays empty when additionalData, its features map or this app's entry is
				// missing, giving a user with no features.
				List<Feature> features = new ArrayList<>();
				// Stays false unless emailState is present and needToConfirm is false.
				boolean mailVerified = false;
				if (emailSignInResponse.additionalData != null) {
					if (emailSignInResponse.additionalData.emailState != null) {
						mailVerified = !(emailSignInResponse.additionalData.emailState.needToConfirm);
					}
					if (emailSignInResponse.additionalData.features != null) {
						// The features map is keyed by app id; entries for other apps are ignored.
						PlatformFeatureResponse featureResponse =
							emailSignInResponse.additionalData.features.get(appId);
						if (featureResponse != null) {
							// parseAndSaveFeatures also writes the active features to storage,
							// replacing the list cleared above.
							features = parseAndSaveFeatures(featureResponse);
						}
					}
				}

				tokenInfos = new TokenInfos(emailSignInResponse.accessToken,
											emailSignInResponse.refreshToken,
											emailSignInResponse.accessTokenExpirationTime);
				updateTokenInfos(tokenInfos);
				updateUser(new User(AuthType.Registered, emailSignInResponse.userInstanceId,
									features, mailVerified));
				// Runs after updateUser, so listeners see the new user before its id, type and
				// mail flag are stored.
				saveRegisteredUserInfos(emailSignInResponse.userInstanceId, mailVerified);

				callback.onRequestSucceeded();
			}

			@Override
			public void onFailure(@NonNull Call<EmailSignInResponse> call, @NonNull Throwable t) {
				sendOnErrorReport("signInEmailUser", t.getMessage());
				callback.onRequestFailed(AccountConstant.REQUEST_DEFAULT_ERROR_CODE);
			}
		});

	}

	/**
	 * Goes through the authenticated service, so it uses the current session's token. On success
	 * it chains getMyCredentialAccountState, which can promote the user to Registered, and then
	 * getFeatures before reporting success. A failure in either follow-up is reported as
	 * REQUEST_DEFAULT_ERROR_CODE, not as the sub-call's own code.
	 */
	@Override
	public void attachProviderToAnonymousUser(String issuer, String idToken, @Nullable Boolean acceptTerms, @NonNull SimpleRequestCallback callback) {
		Call<Void> call = userAuthenticatedService.attachProvider(issuer,
			new AttachProviderBody(idToken, acceptTerms));
		call.enqueue(new Callback<Void>() {
			@Override
			public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {
				// Only this first step passes the HTTP status through to the caller.
				if (!response.isSuccessful()) {
					callback.onRequestFailed(response.code());
					return;
				}

				getMyCredentialAccountState(new GetMyCredentialAccountStateCallback() {
					@Override
					public void onGetMyCredentialAccountStateSucceeded(@NonNull AuthType authType, @Nullable String email, @Nullable String userInstanceId, boolean needToConfirm) {
						getFeatures(new SimpleRequestCallback() {
							@Override
							public void onRequestSucceeded() {
								// User conversion succeeded!
								callback.onRequestSucceeded();
							}

							@Override
							public void onRequestFailed(int errorCode) {
								// Error with features fetching
								callback.onRequestFailed(AccountConstant.REQUEST_DEFAULT_ERROR_CODE);
							}
						});
					}

					@Override
					public void onGetMyCredentialAccountStateFailed(int errorCode) {
						// Error with MyCredentialAccount fetching
						callback.onRequestFailed(AccountConstant.REQUEST_DEFAULT_ERROR_CODE);
					}
				});
			}

			@Override
			public void onFailure(Call<Void> call, Throwable t) {
				// Error with service: connexion down, etc.
				callback.onRequestFailed(AccountConstant.REQUEST_DEFAULT_ERROR_CODE);
			}
		});
	}

	/**
	 * Sent without waiting for a result: success and failure are both ignored, and no local state
	 * changes.
	 */
	@Override
	public void updateTermsAcceptance(boolean value) {
		Call<Void> call = userAuthenticatedService.updateTermsAcceptance(
				new UpdateTermsAcceptanceBody(value));
		call.enqueue(new Callback<Void>() {
			@Override
			public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {
				// Nothing to do
			}

			@Override
			public void onFailure(Call<Void> call, Throwable t) {
				// Nothing to do
			}
		});
	}

	/** {@inheritDoc} */
	@Override
	public void getFeatures(final SimpleRequestCallback callback) {

		// Needs both an authenticated user type and tokens, otherwise it fails at once and sends
		// no request.
		if (currentUser.getAuthType() == AuthType.None || tokenInfos == null) {
			callback.onRequestFailed(AccountConstant.REQUEST_DEFAULT_ERROR_CODE);
			return;
		}

		Call<Map<String, PlatformFeatureResponse>> call =
			featureAuthenticatedService.getFeatures();
		call.enqueue(new Callback<Map<String, PlatformFeatureResponse>>() {
			@Override
			public void onResponse(@NonNull Call<Map<String, PlatformFeatureResponse>> call,
									   @NonNull retrofit2.Response<Map<String, PlatformFeatureResponse>> response) {
				if (!response.isSuccessful()) {
					callback.onRequestFailed(response.code());
					return;
				}
				//Response is a map of appID to object. Backend can return features for multiple platform
				Map<String, PlatformFeatureResponse> platformFeaturesResponse = response.body();
				if (platformFeaturesResponse == null) {
					callback.onRequestFailed(AccountConstant.REQUEST_DEFAULT_ERROR_CODE);
					return;
				}
				// A map with no entry for appId means this app has no features. The else branch
				// then saves an empty list, so stale stored features are dropped.
				PlatformFeatureResponse platformFeatures = platformFeaturesResponse.get(appId);
				List<Feature> features = new ArrayList<>();
				if (platformFeatures != null) {
					features = parseAndSaveFeatures(platformFeatures);
				} else {
					saveFeatures(new ArrayList<StoredFeature>());
				}
				// Keeps the type, id and mail flag and replaces only the features; listeners are
				// notified even when the list has not changed.
				updateUser(new User(currentUser.getAuthType(), currentUser.getUserInstanceId(),
					            features, currentUser.isMailVerified()));
				callback.onRequestSucceeded();
			}
			@Override
			public void onFailure(@NonNull Call<Map<String, PlatformFeatureResponse>> call,
									  @NonNull Throwable t) {
				sendOnErrorReport("getFeatures", t.getMessage());
				callback.onRequestFailed(AccountConstant.REQUEST_DEFAULT_ERROR_CODE);
			}
		});
	}

	/** {@inheritDoc} */
	@Override
	public void getInAppState(@NonNull final String sku,
								@NonNull final InAppStateCallback callback) {
		Precondition.checkNotNull(sku);
		Precondition.checkNotNull(callback);

		InAppStateBody body =
			new InAppStateBody(sku, appId, AccountConstant.DEVICE_TYPE);
		Call<InAppStateResponse> call = featureAuthenticatedService.getInAppState(body);
		call.enqueue(new Callback<InAppStateResponse>() {
			@Override
			public void onResponse(@NonNull Call<InAppStateResponse> call,
								   @NonNull retrofit2.Response<InAppStateResponse> response) {
				if (!response.isSuccessful()) {
					callback.onInAppStateFailed(response.code());
					return;
				}
				InAppStateResponse inAppStateResponse = response.body();
				if (inAppStateResponse == null) {
					callback.onInAppStateFailed(AccountConstant.REQUEST_DEFAULT_ERROR_CODE);
					return;
				}

				// The sku passed to the callback is the request argument, not a value read from
				// the response.
				callback.onInAppStateSucceeded(sku, inAppStateResponse.isUnlocked);
			}
			@Override
			public void onFailure(@NonNull Call<InAppStateResponse> call,
										 @NonNull Throwable t) {
				sendOnErrorReport("getInAppState", t.getMessage());
				callback.onInAppStateFailed(AccountConstant.REQUEST_DEFAULT_ERROR_CODE);
			}
		});
	}

	/** {@inheritDoc} */
	@Override
	public void validatePurchase(@NonNull String sku, InAppType type,
									 @NonNull String purchaseToken,
									 @NonNull final SimpleRequestCallback callback) {
		Precondition.checkNotNull(sku);
		Precondition.checkNotNull(type);
		Precondition.checkNotNull(purchaseToken);
		Precondition.checkNotNull(callback);

		// The enum is turned into its wire string by InAppTypeConverter before it goes into the
		// body.
		ValidateBody body =
				new ValidateBody(sku, InAppTypeConverter.getInAppTypeString(type),
									purchaseToken);
		Call<ValidateResponse> call = featureAuthenticatedService.validatePurchase(body);
		call.enqueue(new Callback<ValidateResponse>() {
			@Override
			public void onResponse(@NonNull Call<ValidateResponse> call,
								   @NonNull retrofit2.Response<ValidateResponse> response) {
				// The response body is never read: any 2xx status counts as a validated purchase.
				if (!response.isSuccessful()) {
					callback.onRequestFailed(response.code());
					return;
				}

				callback.onRequestSucceeded();
			}

			@Override
			public void onFailure(@NonNull Call<ValidateResponse> call, @NonNull Throwable t) {
				sendOnErrorReport("validatePurchase", t.getMessage());
				callback.onRequestFailed(AccountConstant.REQUEST_DEFAULT_ERROR_CODE);
			}
		});
	}

	/** {@inheritDoc} */
	@Override
	public void getMyCredentialAccountState(@NonNull final GetMyCredentialAccountStateCallback callback) {
		Precondition.checkNotNull(callback);

		// Same guard as getFeatures: no request is sent without an authenticated type and tokens.
		if (currentUser.getAuthType() == AuthType.None || tokenInfos == null) {
			callback.onGetMyCredentialAccountStateFailed(AccountConstant.REQUEST_DEFAULT_ERROR_CODE);
			return;
		}

		Call<GetMyCredentialAccountStateResponse> call =
				featureAuthenticatedService.getMyCredentialAccountState();
		call.enqueue(new Callback<GetMyCredentialAccountStateResponse>() {
			@Override
			public void onResponse(@NonNull Call<GetMyCredentialAccountStateResponse> call,
								   @NonNull retrofit2.Response<GetMyCredentialAccountStateResponse> response) {
				if (!response.isSuccessful()) {
					callback.onGetMyCredentialAccountStateFailed(response.code());
					return;
				}

				GetMyCredentialAccountStateResponse credentialAccountStateResponse = response.body();
				if (credentialAccountStateResponse == null) {
					callback.onGetMyCredentialAccountStateFailed(AccountConstant.REQUEST_DEFAULT_ERROR_CODE);
					return;
				}

				// The server reports needToConfirm; the local flag is its inverse, so
				// needToConfirm false gives a verified mail.
				boolean mailVerified = !(credentialAccountStateResponse.needToConfirm);

				List<GetMyCredentialAccountStateResponse.ProviderCredential> providerCredentials = credentialAccountStateResponse.providerCredentials;
				// A null provider list and an empty one both count as empty.
				boolean isProviderEmpty = providerCredentials == null ? true : providerCredentials.isEmpty();
				// A null email and an email of only whitespace both count as empty; for example "
				// " trims to "" and is empty.
				boolean isMailEmpty = credentialAccountStateResponse.email == null ? true :
														"".equals(credentialAccountStateResponse.email.trim());

				// A linked provider or a non-blank email is enough to make the account Registered,
				// and that is persisted. For example, an anonymous user whose response now lists
				// one provider credential becomes Registered.
				if (!isProviderEmpty || !isMailEmpty) {
					updateUser(new User(AuthType.Registered, currentUser.getUserInstanceId(),
						currentUser.getFeatures(), mailVerified));
					saveRegisteredUserInfos(currentUser.getUserInstanceId(), mailVerified);
				} else {
					// Account has no mail or provider linked
					updateUser(new User(currentUser.getAuthType(), currentUser.getUserInstanceId(),
						currentUser.getFeatures(), mailVerified));
				}
				// Reads currentUser after the update above, so the type reflects any promotion;
				// needToConfirm is passed through as received, not inverted.
				callback.onGetMyCredentialAccountStateSucceeded(currentUser.getAuthType(),
					credentialAccountStateResponse.email, currentUser.getUserInstanceId(),
					credentialAccountStateResponse.needToConfirm);
			}

			@Override
			public void onFailure(@NonNull Call<GetMyCredentialAccountStateResponse> call, @NonNull Throwable t) {
				sendOnErrorReport("getMyCredentialAccountState", t.getMessage());
				callback.onGetMyCredentialAccountStateFailed(AccountConstant.REQUEST_DEFAULT_ERROR_CODE);
			}
		});
	}

	@Override
	@Nullable
	public TokenInfos getTokenInfos() {
		return this.tokenInfos;
	}

	@Override
	public void registerOnUserChangedListener(final AccountManager.OnUserChangedListener listener) {
		Precondition.checkNotNull(listener);
		// contains uses equals, so registering the same listener twice has no further effect.
		if (!onUserChangedListeners.contains(listener)) {
			onUserChangedListeners.add(listener);
		}
	}

	@Override
	public void unregisterOnUserChangedListener(final AccountManager.OnUserChangedListener listener) {
		Precondition.checkNotNull(listener);
		// Removing a listener that is not registered leaves the list unchanged.
		onUserChangedListeners.remove(listener);
	}

	//endregion

	//region Private methods

	private void saveTokenInfos(final TokenInfos tokenInfos) {
		// A null argument clears all three token keys instead of saving nulls, so
		// restoreFromStorage then finds no session.
		if (tokenInfos == null) {
			accountStorage.clearValue(AccountConstant.ACCESS_TOKEN_KEY);
			accountStorage.clearValue(AccountConstant.REFRESH_TOKEN_KEY);
			accountStorage.clearValue(AccountConstant.TOKEN_EXPIRATION_DATE_KEY);
		} else {
			accountStorage.saveStringValue(AccountConstant.ACCESS_TOKEN_KEY,
				tokenInfos.getAccessToken());
			accountStorage.saveStringValue(AccountConstant.REFRESH_TOKEN_KEY,
				tokenInfos.getRefreshToken());
			accountStorage.saveLongValue(AccountConstant.TOKEN_EXPIRATION_DATE_KEY,
				tokenInfos.getTokenExpirationTime());
		}
	}

	private void saveAnonymousUserInfos(@NonNull final AnonymousSignUpResponse response) {
		Precondition.checkNotNull(response);

		// Saves the user id, the anonymous name and the Anonymous type; the tokens are stored
		// separately by saveTokenInfos.
		accountStorage.saveStringValue(AccountConstant.USER_INSTANCE_ID_KEY, response.userInstanceId);
		accountStorage.saveStringValue(AccountConstant.ANONYMOUS_USERNAME_KEY,
			response.anonymousUserName);
		accountStorage.saveStringValue(AccountConstant.AUTH_TYPE,
			AuthTypeConverter.getStringForAuthType(AuthType.Anonymous));
	}

	private void saveRegisteredUserInfos(@NonNull final String userId, boolean isMailVerified) {
		Precondition.checkNotNull(userId);

		accountStorage.saveStringValue(AccountConstant.USER_INSTANCE_ID_KEY, userId);
		accountStorage.saveStringValue(AccountConstant.AUTH_TYPE,
			AuthTypeConverter.getStringForAuthType(AuthType.Registered));
		// The mail flag is stored only for registered users; restoreFromStorage reads it back only
		// for that type.
		accountStorage.saveBooleanValue(AccountConstant.MAIL_VERIFIED_KEY, isMailVerified);
	}

	private void saveFeatures(@NonNull final List<StoredFeature> features) {
		accountStorage.saveFeatures(features);
	}

	private void restoreFromStorage() {
		// A session is restored only when access token, refresh token and expiration are all
		// present; -1 marks a missing expiration.
		String accessToken = accountStorage.getStringValue(AccountConstant.ACCESS_TOKEN_KEY);
		String refreshToken = accountStorage.getStringValue(AccountConstant.REFRESH_TOKEN_KEY);
		long expirationDate = accountStorage.getLongValue(
				AccountConstant.TOKEN_EXPIRATION_DATE_KEY, -1);

		if (accessToken != null && refreshToken != null && expirationDate != -1) {
			tokenInfos = new TokenInfos(accessToken, refreshToken, expirationDate);
			List<StoredFeature> storedFeatures = accountStorage.getStoredFeatures();
			// Features are stored as valid by default.
			// When getFeatures is called, actual validity of feature will be updated.
			List<Feature> features = new ArrayList<>();
			// The stored expiration of each feature is not used here: every restored feature is
			// marked valid until getFeatures replaces the list.
			for (StoredFeature storedFeature : storedFeatures) {
				features.add(new Feature(storedFeature.featureId, true));
			}
			// May be null if the key was never written; a missing type string leaves authType at
			// None.
			String userId = accountStorage.getStringValue(AccountConstant.USER_INSTANCE_ID_KEY);
			String authTypeString = accountStorage.getStringValue(AccountConstant.AUTH_TYPE);
			AuthType authType = AuthType.None;
			if (authTypeString != null) {
				authType = AuthTypeConverter.getAuthTypeForString(authTypeString);
			}

			boolean mailVerified = false;
			// For any type other than Registered the stored mail flag is removed and the user is
			// restored as unverified.
			if (authType == AuthType.Registered) {
				mailVerified = accountStorage.getBooleanValue(
					AccountConstant.MAIL_VERIFIED_KEY, false);
			} else {
				// Remove mailVerified key, to keep storage up to date
				accountStorage.clearValue(AccountConstant.MAIL_VERIFIED_KEY);
			}

			updateUser(new User(authType, userId, features, mailVerified));
		} else {
			tokenInfos = null;
			// With no complete token set the user becomes None with an empty id, which is the
			// state the network guards test for.
			updateUser(new User(AuthType.None, "", new ArrayList<Feature>(), false));
		}
	}

	/**
	 * Listeners are called synchronously on the calling thread. A listener must not register or
	 * unregister from inside onUserChanged, because the for-each over the ArrayList would then
	 * throw ConcurrentModificationException.
	 */
	private void updateUser(@NonNull final User currentUser) {
		this.currentUser = currentUser;
		for (OnUserChangedListener listener : onUserChangedListeners) {
			listener.onUserChanged();
		}
	}

	/**
	 * Keeps the field and storage in step; both sign-up paths, sign-in and the authenticator's
	 * refresh set tokens through this method.
	 */
	private void updateTokenInfos(final TokenInfos tokenInfos) {
		this.tokenInfos = tokenInfos;
		saveTokenInfos(this.tokenInfos);
	}

	/**
	 * Only active features are kept, each marked valid and stored with its expiration time, and
	 * the whole stored list is replaced. For example, entries {x: active, y: inactive} give [x]
	 * both in memory and in storage.
	 */
	private List<Feature> parseAndSaveFeatures(@NonNull final PlatformFeatureResponse featureResponse) {
		List<Feature> parsedFeatures = new ArrayList<Feature>();
		List<StoredFeature> storedFeatures = new ArrayList<>();
		for (Map.Entry<String, FeatureResponse> entry : featureResponse.features.entrySet()) {
			FeatureResponse feature = entry.getValue();
			if (!feature.active) {
				continue;
			}
			Feature parsedFeature = new Feature(feature.id, true);
			storedFeatures.add(new StoredFeature(feature.id, feature.expirationTime));
			parsedFeatures.add(parsedFeature);
		}
		saveFeatures(storedFeatures);
		return parsedFeatures;
	}

	/**
	 * Does nothing when no listener was given to the constructor.
	 */
	private void sendOnErrorReport(final String method, final String message) {
		if (this.accountManagerListener == null) {
			return;
		}

		accountManagerListener.onErrorReport(method, message);
	}

	/**
	 * Adapts the authenticator's callback to updateTokenInfos, so a refreshed session goes to
	 * storage the same way as one from sign-up or sign-in.
	 */
	private AccessTokenAuthenticator.UpdateTokenInfosListener createUpdateTokenInfosListener() {
		return new AccessTokenAuthenticator.UpdateTokenInfosListener() {
			@Override
			public void updateTokenInfosFromAuthenticator(TokenInfos newTokenInfos) {
				updateTokenInfos(newTokenInfos);
			}
		};
	}
	//endregion
}
