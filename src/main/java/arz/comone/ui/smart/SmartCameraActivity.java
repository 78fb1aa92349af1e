/*
 * Getting a photo and adding the member are two stages that meet only in photoFile and hasPhoto.
 * The take and pick buttons lead through onActivityResult into loadPhoto, which decodes and scales
 * the picture on an io thread, overwrites photoFile with a JPEG and then sets hasPhoto on the main
 * thread. The add button reads that file in addMember and chains three server calls, each started
 * only after the previous one answers, carrying the uploaded url forward in a one-element array.
 * captureUri and hasPhoto are saved with the instance state, so a pending capture or a loaded
 * photo survives the activity being recreated.
 */
package arz.comone.ui.smart;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import arz.comone.base.BaseActivtiy;
import arz.comone.beans.FaceAddFaceDetectBean;
import arz.comone.beans.FaceAddPersonBean;
import arz.comone.beans.FaceGroupBean;
import arz.comone.restful.IDeviceRestful;
import arz.comone.restful.UURequest;
import arz.comone.restful.UUResponse;
import arz.comone.restful.UUService;
import arz.comone.ui.dialog.DialogUUCommon;
import arz.comone.utils.Llog;
import arz.comone.utils.cache.AppCache;

import cn.fuego.uush.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import com.tbruyelle.rxpermissions.RxPermissions;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Adds a family member by a face photo: the user takes a photo (camera app) or chooses one
 * (picker), enters a name, and the photo is uploaded, the person added to the face group and the
 * uploaded face added to the person. On success the screen finishes with RESULT_OK.
 */
public class SmartCameraActivity extends BaseActivtiy {

    /** Request code under which FamilyMemberActivity starts this screen. */
    public static final int REQUEST_CODE_ADD_MEMBER = 0x3F1;

    /**
     * Key under which jump passes the face group and onCreate reads it back.
     */
    private static final String EXTRA_FACE_GROUP = "face_group";

    /** Path (against the server root) that takes the multipart photo and answers its url. */
    private static final String UPLOAD_IMAGE_PATH = "system/Customer!UploadFaceImage.action";

    /**
     * Request codes that onActivityResult tells apart; a pick whose result is not RESULT_OK is
     * dropped without a message.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_PICK_PHOTO = 2;

    /** The photo is scaled down so that its longer side is at most this many pixels. */
    private static final int MAX_PHOTO_SIDE = 1280;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_CAPTURE_URI = "capture_uri";
    private static final String STATE_HAS_PHOTO = "has_photo";

    /**
     * Null when jump was given null; addMember then falls back to the user id.
     */
    private FaceGroupBean faceGroupBean;
    private ImageView photoIV;
    private EditText nameET;

    /** MediaStore row the camera app writes the photo into; removed once read. */
    private Uri captureUri;
    /** The scaled JPEG that is uploaded. */
    private File photoFile;
    /**
     * Set only in loadPhoto's onNext or on restore; addMember also checks that photoFile still
     * exists, since the flag alone does not prove it.
     */
    private boolean hasPhoto = false;
    /** The running add-member request, if any. */
    private Subscription addSubscription;

    /**
     * The caller's onActivityResult sees RESULT_OK under REQUEST_CODE_ADD_MEMBER only once
     * addSucceeded has run.
     */
    public static void jump(Activity activity, FaceGroupBean faceGroupBean) {
        Intent intent = new Intent(activity, SmartCameraActivity.class);
        intent.putExtra(EXTRA_FACE_GROUP, faceGroupBean);
        activity.startActivityForResult(intent, REQUEST_CODE_ADD_MEMBER);
    }

    @Override
    public void initRes() {
        activityRes.setAvtivityView(R.layout.smart_camera_aty);
        activityRes.setName(getString(R.string.smart_camera_aty_title));
        // These ids are the ones onClick dispatches on.
        activityRes.getButtonIDList().add(R.id.smart_camera_take_photo_btn);
        activityRes.getButtonIDList().add(R.id.smart_camera_pick_photo_btn);
        activityRes.getButtonIDList().add(R.id.smart_camera_add_btn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null when the group was only just created; the group id is then the user id.
        faceGroupBean = (FaceGroupBean) getIntent().getSerializableExtra(EXTRA_FACE_GROUP);
        photoIV = (ImageView) findViewById(R.id.smart_camera_photo_iv);
        nameET = (EditText) findViewById(R.id.smart_camera_name_et);
        // The file name is fixed, so each new photo overwrites the last and a recreated activity
        // finds the same file.
        photoFile = new File(getCacheDir(), "smart_face_photo.jpg");

        if (savedInstanceState != null) {
            captureUri = savedInstanceState.getParcelable(STATE_CAPTURE_URI);
            // Both the saved flag and the file are required; if the cache was cleared meanwhile,
            // the screen starts with no photo.
            hasPhoto = savedInstanceState.getBoolean(STATE_HAS_PHOTO, false) && photoFile.exists();
            if (hasPhoto) {
                photoIV.setImageBitmap(BitmapFactory.decodeFile(photoFile.getAbsolutePath()));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a camera result that arrives after recreation would see captureUri null,
        // fall to the thumbnail branch and leave the MediaStore row behind.
        outState.putParcelable(STATE_CAPTURE_URI, captureUri);
        outState.putBoolean(STATE_HAS_PHOTO, hasPhoto);
    }

    @Override
    protected void onDestroy() {
        // Dropping the subscription keeps the add chain's callbacks from opening dialogs on a
        // destroyed activity.
        if (addSubscription != null) {
            addSubscription.unsubscribe();
            addSubscription = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.smart_camera_take_photo_btn:
                takePhoto();
                break;
            case R.id.smart_camera_pick_photo_btn:
                pickPhoto();
                break;
            case R.id.smart_camera_add_btn:
                addMember();
                break;
            default:
                break;
        }
    }

    // ------------------------------------------------------------------ getting the photo

    private void takePhoto() {
        // The callback receives whether CAMERA was granted; on refusal only a message is shown and
        // no intent is started.
        new RxPermissions(this).request(Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    startCamera();
                } else {
                    showMessage(getString(R.string.smart_camera_tip_need_camera_permission));
                }
            }
        });
    }

    /**
     * The camera app writes the full photo into a new MediaStore row; where the row cannot be
     * made, it answers a small preview picture instead.
     */
    private void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Cleared first so a failed insert leaves no uri from an earlier attempt behind.
        captureUri = null;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "face_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // insert can return null as well as throw; both end with captureUri null, so no
            // EXTRA_OUTPUT is set and the camera app answers its small preview in the "data"
            // extra.
            captureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            Llog.waring("无法创建拍照文件，使用缩略图：" + e);
        }
        if (captureUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            // The camera app needs write access to the row to fill it; read access is granted
            // alongside.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            // With no camera app the empty row made above is removed so it does not linger.
            deleteCaptureRow();
            showMessage(getString(R.string.smart_camera_tip_no_app));
        }
    }

    private void pickPhoto() {
        // CATEGORY_OPENABLE asks only for content that openInputStream can read, which
        // decodeScaled relies on.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(intent, REQUEST_PICK_PHOTO);
        } catch (ActivityNotFoundException e) {
            showMessage(getString(R.string.smart_camera_tip_no_app));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TAKE_PHOTO) {
            // Cancel or failure from the camera: the empty row is deleted, nothing else changes
            // and any previous photo stays.
            if (resultCode != RESULT_OK) {
                deleteCaptureRow();
            } else if (captureUri != null) {
                // Copied into a final local because captureUri is cleared just below, before the
                // io thread runs the callable.
                final Uri uri = captureUri;
                loadPhoto(new Callable<Bitmap>() {
                    @Override
                    public Bitmap call() throws Exception {
                        try {
                            return decodeScaled(uri);
                        } finally {
                            // The row is removed whether decoding succeeds or throws, since the
                            // JPEG written to photoFile is what gets uploaded.
                            deleteRow(uri);
                        }
                    }
                });
                captureUri = null;
            } else if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                // Used only when no MediaStore row could be made; the small bitmap is written to
                // photoFile as it is, with no scaling or rotation.
                final Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
                loadPhoto(new Callable<Bitmap>() {
                    @Override
                    public Bitmap call() {
                        return thumbnail;
                    }
                });
            } else {
                showMessage(getString(R.string.smart_camera_tip_read_photo_failed));
            }
        } else if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK) {
            // A picker may return RESULT_OK with no data or no uri; that is treated as a failed
            // read.
            final Uri uri = data == null ? null : data.getData();
            if (uri == null) {
                showMessage(getString(R.string.smart_camera_tip_read_photo_failed));
                return;
            }
            loadPhoto(new Callable<Bitmap>() {
                @Override
                public Bitmap call() throws Exception {
                    return decodeScaled(uri);
                }
            });
        }
    }

    /**
     * Gets the bitmap off the main thread, writes it as the JPEG to upload and shows it.
     */
    private void loadPhoto(final Callable<Bitmap> source) {
        busyingNoBack(R.string.common_pop_please_wait);
        Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                // The source runs here on the io thread; a null bitmap is turned into an
                // IOException so it reaches onError like any decode failure.
                Bitmap bitmap = source.call();
                if (bitmap == null) {
                    throw new IOException("photo not decodable");
                }
                // Overwrites photoFile at quality 90; the stream is closed in finally even if
                // compress throws.
                FileOutputStream out = new FileOutputStream(photoFile);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
                return bitmap;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Bitmap>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // On failure hasPhoto is left as it was.
                Llog.waring("读取照片失败：" + e);
                busyFinish();
                showMessage(getString(R.string.smart_camera_tip_read_photo_failed));
            }

            @Override
            public void onNext(Bitmap bitmap) {
                // onNext runs on the main thread through observeOn, so the view and the flag are
                // touched there.
                busyFinish();
                hasPhoto = true;
                photoIV.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Decodes the picture at uri with its longer side at most MAX_PHOTO_SIDE, turned upright by
     * its EXIF orientation where the platform can read it from a stream.
     */
    private Bitmap decodeScaled(Uri uri) throws IOException {
        // First pass reads only the dimensions; no pixels are allocated.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Each pass opens a new stream, since decodeStream consumes the one it is given.
        InputStream in = openStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        // Non-positive bounds mean BitmapFactory could not read the data as a picture.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not a picture: " + uri);
        }
        // Doubles the sample size only while halving again still leaves the longer side at least
        // MAX_PHOTO_SIDE, so the matrix below does the final step. Example: 4000x3000 gives 2000
        // at size 2 (kept) and 1000 at size 4 (too small), so size 2 decodes about 2000x1500.
        int sampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= MAX_PHOTO_SIDE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap;
        in = openStream(uri);
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("not decodable: " + uri);
        }

        // Continuing the example, 1280 / 2000 = 0.64 turns it into 1280x960; a picture already
        // within the limit gives a scale of 1 or more and is not enlarged.
        float scale = (float) MAX_PHOTO_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        if (scale < 1f) {
            matrix.postScale(scale, scale);
        }
        // The rotation is appended after the scale, so it turns the already scaled bitmap.
        int degrees = readRotation(uri);
        if (degrees != 0) {
            matrix.postRotate(degrees);
        }
        // An identity matrix means neither scale nor rotation, and the decoded bitmap is returned
        // as it is.
        if (!matrix.isIdentity()) {
            Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap may hand back the same instance, which must not be recycled.
            if (turned != bitmap) {
                bitmap.recycle();
            }
            bitmap = turned;
        }
        return bitmap;
    }

    private InputStream openStream(Uri uri) throws IOException {
        // openInputStream can return null; turning that into IOException gives callers a single
        // failure path.
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    private int readRotation(Uri uri) {
        // The ExifInterface constructor that reads a stream needs API 24, so older devices get no
        // rotation.
        if (Build.VERSION.SDK_INT < 24) {
            return 0;
        }
        try {
            InputStream in = openStream(uri);
            try {
                android.media.ExifInterface exif = new android.media.ExifInterface(in);
                int orientation = exif.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION,
                        android.media.ExifInterface.ORIENTATION_NORMAL);
                // Only the three plain rotations are handled; mirrored orientations and any other
                // value give 0.
                switch (orientation) {
                    case android.media.ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case android.media.ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case android.media.ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        return 0;
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Orientation is optional: a read failure is logged and the photo is used unturned
            // rather than failing the load.
            Llog.waring("读取照片方向失败：" + e);
            return 0;
        }
    }

    /**
     * Clears captureUri after deleting so the same row is not deleted twice.
     */
    private void deleteCaptureRow() {
        if (captureUri != null) {
            deleteRow(captureUri);
            captureUri = null;
        }
    }

    private void deleteRow(Uri uri) {
        // Delete failures are only logged; a leftover row does not stop the flow.
        try {
            getContentResolver().delete(uri, null, null);
        } catch (RuntimeException e) {
            Llog.waring("删除拍照文件失败：" + e);
        }
    }

    // ------------------------------------------------------------------ adding the member

    private void addMember() {
        // Both checks are needed: hasPhoto may be restored while the file is gone, and
        // addSucceeded deletes the file.
        if (!hasPhoto || !photoFile.exists()) {
            showMessage(getString(R.string.smart_camera_tip_no_photo));
            return;
        }
        // Trimmed so a name of only spaces counts as empty.
        final String name = nameET.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showMessage(getString(R.string.smart_camera_tip_no_name));
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(nameET.getWindowToken(), 0);
        }

        // An empty or missing group id falls back to the current user's id, as for a group that
        // was only just created.
        String groupId = faceGroupBean != null ? faceGroupBean.getGroup_id() : null;
        if (TextUtils.isEmpty(groupId)) {
            groupId = AppCache.getInstance().getUser().getUser_id();
        }
        final AddPersonRequest personRequest = new AddPersonRequest();
        personRequest.group_id = groupId;
        personRequest.person_nick_name = name;

        // Plain service for the two JSON calls; the upload uses the string service instead, whose
        // answer is the bare url.
        final IDeviceRestful restful = UUService.getInstance().createService(IDeviceRestful.class);
        RequestBody photoBody = RequestBody.create(MediaType.parse("image/jpeg"), photoFile);
        // Sent as form field "file" under the cache file's name.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", photoFile.getName(), photoBody);
        // One-element array so the nested callbacks can pass the url from the upload step to the
        // face step.
        final String[] faceUrl = new String[1];

        busyingNoBack(R.string.smart_camera_tip_adding);
        // Order: upload the JPEG, add the person to the group, then add the uploaded face to the
        // new person id; all three run on the io scheduler and results return on the main thread.
        // An error at any step skips the rest and ends in onError.
        addSubscription = UUService.getInstance().createStringService(IDeviceRestful.class).uploadImage(UPLOAD_IMAGE_PATH, part)
                .flatMap(new Func1<String, Observable<UUResponse<FaceAddPersonBean>>>() {
                    @Override
                    public Observable<UUResponse<FaceAddPersonBean>> call(String url) {
                        Llog.debug("1  上传人脸照片完成：" + url);
                        // A blank answer gives the face step no url, so the chain stops here with
                        // an error.
                        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim())) {
                            return Observable.error(new IOException("upload answered no url"));
                        }
                        faceUrl[0] = url.trim();
                        UURequest request = new UURequest();
                        request.setObj(personRequest);
                        return restful.addFacePerson(request);
                    }
                })
                .flatMap(new Func1<UUResponse<FaceAddPersonBean>, Observable<UUResponse<FaceAddFaceDetectBean>>>() {
                    @Override
                    public Observable<UUResponse<FaceAddFaceDetectBean>> call(UUResponse<FaceAddPersonBean> response) {
                        Llog.debug("2  添加人完成：" + response);
                        FaceAddPersonBean person = response.getObj();
                        // A reply counts as success only if isSuccess holds and a non-empty person
                        // id came back; otherwise its error code goes into the exception.
                        if (!response.isSuccess() || person == null || TextUtils.isEmpty(person.getPerson_id())) {
                            return Observable.error(new ServerAnswerException(response.getErrorCode()));
                        }
                        FaceAddFaceDetectBean face = new FaceAddFaceDetectBean();
                        face.setPerson_id(person.getPerson_id());
                        face.setFace_url(faceUrl[0]);
                        UURequest request = new UURequest();
                        request.setObj(face);
                        return restful.addDetectFace(request);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UUResponse<FaceAddFaceDetectBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Llog.waring("添加成员失败：" + e);
                        busyFinish();
                        addFailed();
                    }

                    @Override
                    public void onNext(UUResponse<FaceAddFaceDetectBean> response) {
                        Llog.debug("3  添加人脸完成：" + response);
                        busyFinish();
                        // A failed last step arrives through onNext, not onError, so it is checked
                        // here.
                        if (response.isSuccess()) {
                            addSucceeded();
                        } else {
                            addFailed();
                        }
                    }
                });
    }

    private void addSucceeded() {
        // Set before the dialog so whichever button closes it, finishing returns RESULT_OK.
        setResult(RESULT_OK);
        // hasPhoto stays true, but addMember's file check now refuses a second add until a new
        // photo is loaded.
        photoFile.delete();
        new DialogUUCommon(this).showSuccessConfirm(getString(R.string.smart_camera_tip_add_success),
                new DialogUUCommon.OnDialogPickListener() {
                    @Override
                    public void onConfirm(View view) {
                        finish();
                    }

                    @Override
                    public void onCancel(View view) {
                        finish();
                    }
                });
    }

    private void addFailed() {
        // Nothing is cleared, so the user can retry with the same photo and name.
        new DialogUUCommon(this).showFailConfirm(getString(R.string.smart_camera_tip_add_failed));
    }

    /**
     * The request object of addFacePerson: the group and the new person's name.
     */
    private static class AddPersonRequest {
        /**
         * Filled in addMember with the resolved group id and the trimmed name.
         */
        String group_id;
        String person_nick_name;
    }

    /**
     * A reply whose error code tells the step failed.
     */
    private static class ServerAnswerException extends RuntimeException {
        /**
         * Puts the server's error code into the message that onError logs.
         */
        ServerAnswerException(int errorCode) {
            super("server error code " + errorCode);
        }
    }
}
