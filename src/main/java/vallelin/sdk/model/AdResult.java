package vallelin.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.Arrays;

import vallelin.sdk.vr.SpeechResult;

/**
 * The result of an advertisement that allows the integrator to get further details from the advertisement user. This includes the
 * actions the user asked for along with other user information.
 *
 * @see AdAction
 */
public class AdResult implements Parcelable {
    /**
     * Arrays.copyOf makes a shallow copy. Callers get a new array, but its SpeechResult elements
     * are the same objects. A null array stays null.
     */
    private static <T> T[] copy(T[] data) {
        return data == null ? null : Arrays.copyOf(data, data.length);
    }

    /**
     * Unparcels through the package-private Parcel constructor, so that constructor and
     * writeToParcel must agree on field order.
     */
    public static final Creator<AdResult> CREATOR = new Creator<AdResult>() {
        @Override
        public AdResult createFromParcel(Parcel source) {
            return new AdResult(source);
        }

        @Override
        public AdResult[] newArray(int size) {
            return new AdResult[size];
        }
    };
    private final AdAction mAction;
    private final SpeechResult[] mActionUtterances;
    private final String mCancellationDetails;
    private final String mCancellationMethod;
    private final boolean mCustomActionRecognized;
    private final CallType mCallType;
    private final String mEmail;
    private final String mHomePhone;
    private final String mMobilePhone;
    private final int mErrorCode;
    private final String mErrorMessage;
    private final long mActionTimestamp;
    private final SpeechResult[] mMoreInfoUtterances;
    private final float mTouchLocationX;
    private final float mTouchLocationY;
    private final boolean mActionBackgrounded;
    private final boolean mBackgroundedAtStart;
    private final boolean mBackgrounedAtEnd;
    private final boolean mMoreInfoUttered;
    private final boolean mVoiceActionTaken;
    private final boolean mImageDismissed;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering, adding or retyping
     * a field on one side only shifts every later value. Booleans travel as int, and any value
     * other than 1 reads back as false.
     */
    AdResult(Parcel data) {
        mAction = data.readParcelable(AdAction.class.getClassLoader());
        mActionTimestamp = data.readLong();
        // createTypedArray gives null when writeTypedArray was given null, so "no utterances"
        // survives the round trip as null rather than an empty array.
        mActionUtterances = data.createTypedArray(SpeechResult.CREATOR);
        mActionBackgrounded = data.readInt() == 1;

        mBackgroundedAtStart = data.readInt() == 1;
        mBackgrounedAtEnd = data.readInt() == 1;
        mCallType = data.readParcelable(CallType.class.getClassLoader());
        mErrorMessage = data.readString();
        mErrorCode = data.readInt();
        mMoreInfoUtterances = data.createTypedArray(SpeechResult.CREATOR);
        mMoreInfoUttered = data.readInt() == 1;
        mCancellationMethod = data.readString();
        mCancellationDetails = data.readString();
        mVoiceActionTaken = data.readInt() == 1;
        mImageDismissed = data.readInt() == 1;
        mCustomActionRecognized = data.readInt() == 1;
        mTouchLocationX = data.readFloat();
        mTouchLocationY = data.readFloat();
        mEmail = data.readString();
        mHomePhone = data.readString();
        mMobilePhone = data.readString();
    }

    @SuppressWarnings("ConstantConditions")
    AdResult(AdTracker tracker) {
        mAction = tracker.action;
        mActionTimestamp = tracker.actionTimestamp;
        mActionUtterances = tracker.utterances;
        // The background flag counts only when an action was set; a tracker with background true
        // but no action yields false.
        mActionBackgrounded = tracker.action != null && tracker.background;
        mBackgroundedAtStart = tracker.backgroundedAtStart;
        mBackgrounedAtEnd = tracker.backgroundedAtEnd;
        mCallType = tracker.callType;
        mErrorMessage = tracker.errorMessage;
        mErrorCode = tracker.errorCode;
        mMoreInfoUtterances = tracker.moreInfoUtterances;
        mMoreInfoUttered = tracker.moreInfoUttered;
        mCancellationMethod = tracker.cancellationMethod;
        mCancellationDetails = tracker.cancellationDetails;
        // Uttering "more info" always counts as a voice action in results built from a tracker.
        mVoiceActionTaken = tracker.moreInfoUttered || tracker.voiceActionTaken;
        mImageDismissed = tracker.imageDismissed;
        mCustomActionRecognized = tracker.customActionRecognized;
        mTouchLocationX = tracker.touchLocationX;
        mTouchLocationY = tracker.touchLocationY;

        // Only the email and the two phone numbers are carried over from the user data. With no
        // user data, all three stay null.
        UserData data = tracker.userData;
        if (data != null) {
            mEmail = data.email();
            mHomePhone = data.homePhone();
            mMobilePhone = data.mobilePhone();
        } else {
            mEmail = null;
            mHomePhone = null;
            mMobilePhone = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gets the action that the user took.
     *
     * @return The action the user took or {@code null} if no action was set.
     *
     * @see AdAction
     */
    @Nullable
    public AdAction getAction() {
        return mAction;
    }

    /**
     * Gets the phrase of the type of the action that was taken.
     *
     * @return The phrase of the action's type or {@code null} if no action was taken.
     */
    @Nullable
    public String getActionPhrase() {
        return mAction != null ? mAction.getActionType().getPhrase() : null;
    }

    /**
     * Gets the type of action that occurred.
     *
     * @return The type of action that occurred or {@code null} if an action did not occur.
     */
    @Nullable
    public ActionType getActionType() {
        return mAction != null ? mAction.getActionType() : null;
    }

    /**
     * Gets a copy of the things that were uttered to the device for the action.
     *
     * @return The things that were uttered to the device or {@code null} if none were recorded.
     */
    @Nullable
    public SpeechResult[] getActionUtterances() {
        return copy(mActionUtterances);
    }

    /**
     * Gets the details of how the phone call was canceled.
     *
     * @return The details detailing how the phone call was canceled or {@code null} if no cancellation occurred.
     */
    @Nullable
    public String getCancellationDetails() {
        return mCancellationDetails;
    }

    /**
     * Gets a human readable message describing how a phone call was canceled.
     *
     * @return The text detailing how the phone call was canceled or {@code null} if it was not canceled.
     */
    @Nullable
    public String getCancellationMethod() {
        return mCancellationMethod;
    }

    /**
     * Gets the call type used to dial the phone call, or {@code null} if no call was placed.
     *
     * @return The call type used for the custom action or {@code null} if no call was placed.
     *
     * @see CallType
     */
    @Nullable
    public CallType getCallType() {
        return mCallType;
    }

    /**
     * Gets the custom action metadata.
     *
     * @return The metadata of the action or {@code null} if no action occurred.
     */
    @Nullable
    public String getCustomActionMetadata() {
        return mAction != null ? mAction.getCustomData() : null;
    }

    /**
     * Gets the email of the user data or {@code null} if it was not set.
     */
    public String getEmail() {
        return mEmail;
    }

    /**
     * Gets the error code that resulted from the custom action.
     *
     * @return The error code from the error that occurred, or {@code -1} if an error code was not specified.
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Gets a human readable message detailing the error that occurred.
     *
     * @return A human readable error message, or {@code null} if no error message was set.
     */
    @Nullable
    public String getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * Gets the home phone number of the user data or {@code null} if it was not set.
     */
    public String getHomePhone() {
        return mHomePhone;
    }

    /**
     * Gets the mobile phone number of the user data or {@code null} if it was not set.
     */
    public String getMobilePhone() {
        return mMobilePhone;
    }

    /**
     * Gets a copy of the things that were uttered to the device while the user was taking more information from the advertisement.
     *
     * @return The things that were uttered to the device or {@code null} if none were recorded.
     */
    @Nullable
    public SpeechResult[] getMoreInfoUtterances() {
        return copy(mMoreInfoUtterances);
    }

    /**
     * Gets the time that the action was caught in milliseconds from epoch, if an action was caught.
     *
     * @return The time the action was caught in milliseconds from epoch. If an action was not taken, this method will return a value
     * less than zero.
     */
    public long getTimeActionWasCaught() {
        return mActionTimestamp;
    }

    /**
     * Gets the x position of the user's touch on the device.
     *
     * @return The x coordinate of the user's touch on the device or negative number if the user did not click on the ad.
     *
     * @see #getTouchLocationY()
     */
    public float getTouchLocationX() {
        return mTouchLocationX;
    }

    /**
     * Gets the y position of the user's touch on the device.
     *
     * @return The y coordinate of the user's touch on the device.
     *
     * @see #getTouchLocationX()
     */
    public float getTouchLocationY() {
        return mTouchLocationY;
    }

    /**
     * Checks to see if the result contains an error. If the error code is set, or the error message is set, this will return {@code
     * true}.
     *
     * @return {@code true} if an error occurred or {@code false} if no error occurred.
     */
    public boolean hasError() {
        // -1 is the "no code" default from AdTracker, so any code of 0 or more counts as an error.
        // For example, code 0 with a null message is an error. A message of only whitespace does
        // not count.
        return mErrorCode >= 0 || (mErrorMessage != null && !mErrorMessage.trim().isEmpty());
    }

    /**
     * Checks to see if the action was taken in the background.
     *
     * @return {@code true} if an action was taken and it was taken in the background, {@code false} otherwise.
     */
    public boolean wasActionInBackground() {
        // The tracker constructor already ties the flag to an action. This check keeps the same
        // rule for results read from a Parcel, where the flag is taken as written.
        return mAction != null && mActionBackgrounded;
    }

    /**
     * Denotes whether or not a touch was performed. If the user touch location X and Y are both not negative, this will return {@code
     * true}.
     */
    public boolean isTouchClicked() {
        // Both coordinates must be 0 or more; AdTracker's -1 default means no touch. A touch at
        // (0, 0) counts as clicked.
        return mTouchLocationX >= 0 && mTouchLocationY >= 0;
    }

    /**
     * Checks to see if a custom action was recognized.
     *
     * @return {@code true} if the client detected a custom action, {@code false} otherwise.
     */
    public boolean wasCustomActionRecognized() {
        return mCustomActionRecognized;
    }

    /**
     * If the image was dismissed by the user.
     *
     * @return {@code true} if the user dismissed the image, or {@code false} otherwise.
     *
     * @see #isTouchClicked()
     */
    public boolean wasImageDismissed() {
        return mImageDismissed;
    }

    /**
     * Checks to see if more information was taken by the user.
     *
     * @return {@code true} if the user engaged the more information action on the ad, or {@code false} otherwise.
     */
    public boolean isMoreInfoUttered() {
        return mMoreInfoUttered;
    }

    /**
     * Inverse of {@link #hasError()}. Returns {@code true} if the operation was successful.
     */
    public boolean isCanceled() {
        // Cancelled when either the method or the details holds text other than whitespace; empty
        // or blank strings count as not set.
        final boolean hasDetails = mCancellationDetails != null && !mCancellationDetails.trim().isEmpty();
        final boolean hasMethod = mCancellationMethod != null && !mCancellationMethod.trim().isEmpty();
        return hasDetails || hasMethod;
    }

    /**
     * Inverse of {@link #hasError()}. Returns {@code true} if the operation was successful.
     */
    public boolean isSuccess() {
        return !hasError();
    }

    /**
     * Checks to see if the user uttered more info or took a voice action.
     */
    public boolean wasVoiceActionTaken() {
        // Repeats the moreInfoUttered rule from the tracker constructor so results read from a
        // Parcel give the same answer.
        return mMoreInfoUttered || mVoiceActionTaken;
    }

    /**
     * Denotes if the user was in the background when the creative started.
     *
     * @return {@code true} if the user was in the background at the start.
     */
    public boolean wasInBackgroundAtStart() {
        return mBackgroundedAtStart;
    }

    /**
     * Denotes if the user was in the background when the creative ended.
     *
     * @see #wasInBackgroundAtStart()
     */
    public boolean wasInBackgroundAtEnd() {
        return mBackgrounedAtEnd;
    }

    /**
     * Write order must stay in step with the Parcel constructor, field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mAction, flags);
        dest.writeLong(mActionTimestamp);
        dest.writeTypedArray(mActionUtterances, flags);
        dest.writeInt(mActionBackgrounded ? 1 : 0);
        dest.writeInt(mBackgroundedAtStart ? 1 : 0);
        dest.writeInt(mBackgrounedAtEnd ? 1 : 0);
        dest.writeParcelable(mCallType, flags);
        dest.writeString(mErrorMessage);
        dest.writeInt(mErrorCode);
        dest.writeTypedArray(mMoreInfoUtterances, flags);
        dest.writeInt(mMoreInfoUttered ? 1 : 0);
        dest.writeString(mCancellationMethod);
        dest.writeString(mCancellationDetails);
        dest.writeInt(mVoiceActionTaken ? 1 : 0);
        dest.writeInt(mImageDismissed ? 1 : 0);
        dest.writeInt(mCustomActionRecognized ? 1 : 0);
        dest.writeFloat(mTouchLocationX);
        dest.writeFloat(mTouchLocationY);
        dest.writeString(mEmail);
        dest.writeString(mHomePhone);
        dest.writeString(mMobilePhone);
    }
}
