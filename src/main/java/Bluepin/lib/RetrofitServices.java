/*
 * Builds three Retrofit clients in the constructor, stores them in static fields, and hands out
 * Retrofit-generated proxies for each server endpoint through getter methods. Most getters use
 * retrofit_, the two resource-version getters use retfobit_Base, and file downloads use
 * DownloadRetrofit_. Request bodies and responses are plain strings, passed through the scalars
 * converter, except for the streamed download. The fields are assigned only in the constructor, so
 * an instance must be built before any getter is called, and building another instance replaces
 * all three clients for every caller.
 */
package Bluepin.lib;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public class RetrofitServices {
    /**
     * Shared by all instances and null until a constructor runs. It points at the API host root
     * and is used only by the two resource-version interfaces.
     */
    public static Retrofit retfobit_Base;
    /**
     * Base URL ends in /kidsworld/, so every relative path given to it resolves under that
     * segment. It serves most of the getters below.
     */
    public static Retrofit retrofit_;
    /**
     * Has no converter registered, so its interfaces can only use Retrofit's built-in types such
     * as ResponseBody.
     */
    public static Retrofit DownloadRetrofit_;

    // 서버 주소 설정: 시스템 속성 kidsworld.server (예: http://127.0.0.1:8080) 가 있으면 base URL 의 호스트를 그 주소로 바꾼다
    public static String serverUrl(String url) {
        // The property is read on every call. Its empty default means no override, and the URL is
        // then returned unchanged.
        String server = System.getProperty("kidsworld.server", "");
        return server.isEmpty() ? url : server.replaceAll("/+$", "") + url.substring(url.indexOf('/', "https://".length()));
    }

    /**
     * Every construction builds three new OkHttpClient instances and overwrites all static
     * Retrofit fields.
     */
    public RetrofitServices() {
        // Connect timeout of 10 seconds, with 30 seconds for writes and reads.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // Retrofit rejects a base URL without a trailing slash. serverUrl keeps the input's
        // trailing slash, so the override still passes that check.
        retfobit_Base = new Retrofit.Builder()
                .baseUrl(serverUrl("https://api.learnapp.example/"))
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(okHttpClient)
                .build();

        // A separate client with the same timeouts, so the two API Retrofit instances do not share
        // a connection pool.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        retrofit_ = new Retrofit.Builder()
                .baseUrl(serverUrl("https://api.learnapp.example/kidsworld/"))
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(okHttpClient)
                .build();

        // Connect timeout is raised to 30 seconds for the download client.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // 다운로드용 클라이언트에는 컨버터를 등록하지 않음
        DownloadRetrofit_ = new Retrofit.Builder()
                .baseUrl(serverUrl("https://cdn.learnapp.example/"))
                .client(okHttpClient)
                .build();
    }

    // 계정 로그아웃
    public interface AccountLogoutApi {
        /**
         * The scalars converter sends the String body as text/plain. The path resolves to the
         * kidsworld base, for example .../kidsworld/v3.4/accounts/logout.
         */
        @POST("v3.4/accounts/logout")
        Call<String> requestAccountLogout(@Body String param);
    }
    // 계정 로그아웃
    public AccountLogoutApi getAccountLogoutApi() {
        // Each call returns a new proxy from retrofit_. It throws NullPointerException if no
        // RetrofitServices has been constructed yet.
        return retrofit_.create(AccountLogoutApi.class);
    }

    // 프로파일 목록 조회
    public interface ProfileListApi {
        @POST("v3.2/profile/list")
        Call<String> requestProfileList(@Body String param);
    }
    // 프로파일 목록 조회
    public ProfileListApi getProfileListApi() {
        return retrofit_.create(ProfileListApi.class);
    }

    // 프로파일 출석
    public interface ProfileAttendanceApi {
        @POST("v3.2/profile/attendance")
        Call<String> requestProfileAttendance(@Body String param);
    }
    // 프로파일 출석
    public ProfileAttendanceApi getProfileAttendanceApi() {
        return retrofit_.create(ProfileAttendanceApi.class);
    }

    // 계정 신규 가입
    public interface AccountCreateApi {
        /**
         * Paths under the same base mix version prefixes (v1, v3, v3.1, v3.2, v3.4). The version
         * is part of each relative path, not of the base URL.
         */
        @POST("v3.4/accounts/create")
        Call<String> requestAccountCreate(@Body String param);
    }
    // 계정 신규 가입
    public AccountCreateApi getAccountCreateApi() {
        return retrofit_.create(AccountCreateApi.class);
    }

    // 프로파일 생성
    public interface ProfileCreateApi {
        @POST("v3.2/profile/create")
        Call<String> requestProfileCreate(@Body String param);
    }
    // 프로파일 생성
    public ProfileCreateApi getProfileCreateApi() {
        return retrofit_.create(ProfileCreateApi.class);
    }

    // 프로파일 삭제
    public interface ProfileDeleteApi {
        @POST("v3.2/profile/delete")
        Call<String> requestProfileDelete(@Body String param);
    }
    // 프로파일 삭제
    public ProfileDeleteApi getProfileDeleteApi() {
        return retrofit_.create(ProfileDeleteApi.class);
    }

    // 계정 삭제
    public interface AccountDeleteApi {
        @POST("v3.4/accounts/delete")
        Call<String> requestAccountDelete(@Body String param);
    }
    // 계정 삭제
    public AccountDeleteApi getAccountDeleteApi() {
        return retrofit_.create(AccountDeleteApi.class);
    }

    // 프로파일 수정
    public interface ProfileUpdateApi {
        @POST("v3.2/profile/update")
        Call<String> requestProfileUpdate(@Body String param);
    }
    // 프로파일 수정
    public ProfileUpdateApi getProfileUpdateApi() {
        return retrofit_.create(ProfileUpdateApi.class);
    }

    // 구글 스토어 정기결제 복구
    public interface GoogleSubscriptionRestoreApi {
        @POST("v3/payments/subscriptions/google/restore")
        Call<String> requestGoogleSubscriptionRestore(@Body String param);
    }
    // 구글 스토어 정기결제 복구
    public GoogleSubscriptionRestoreApi getGoogleSubscriptionRestoreApi() {
        return retrofit_.create(GoogleSubscriptionRestoreApi.class);
    }

    // 기기 등록(v3)
    public interface DeviceRegisterV3Api {
        @POST("v3/device/register")
        Call<String> requestDeviceRegisterV3(@Body String param);
    }
    // 기기 등록(v3)
    public DeviceRegisterV3Api getDeviceRegisterV3Api() {
        return retrofit_.create(DeviceRegisterV3Api.class);
    }

    // 푸쉬 수신 수정
    public interface DevicePushInfoApi {
        @POST("v3/device/set_push_info")
        Call<String> requestDevicePushInfo(@Body String param);
    }
    // 푸쉬 수신 수정
    public DevicePushInfoApi getDevicePushInfoApi() {
        return retrofit_.create(DevicePushInfoApi.class);
    }

    // 구글 스토어 정기결제 등록
    public interface GoogleSubscriptionApi {
        @POST("v3/payments/subscriptions/google")
        Call<String> requestGoogleSubscription(@Body String param);
    }
    // 구글 스토어 정기결제 등록
    public GoogleSubscriptionApi getGoogleSubscriptionApi() {
        return retrofit_.create(GoogleSubscriptionApi.class);
    }

    // 쿠폰 복구(ids)
    public interface CouponRestoreIdsApi {
        @POST("v3/payments/coupon/restore/ids")
        Call<String> requestCouponRestoreIds(@Body String param);
    }
    // 쿠폰 복구(ids)
    public CouponRestoreIdsApi getCouponRestoreIdsApi() {
        return retrofit_.create(CouponRestoreIdsApi.class);
    }

    // 쿠폰 복구
    public interface CouponRestoreApi {
        @POST("v3/payments/coupon/restore")
        Call<String> requestCouponRestore(@Body String param);
    }
    // 쿠폰 복구
    public CouponRestoreApi getCouponRestoreApi() {
        return retrofit_.create(CouponRestoreApi.class);
    }

    // 기기등록 여부 확인
    public interface DeviceCheckApi {
        /**
         * This v1 endpoint still resolves under the kidsworld base, giving
         * .../kidsworld/v1/account/device/check.
         */
        @POST("v1/account/device/check")
        Call<String> requestDeviceCheck(@Body String param);
    }
    // 기기등록 여부 확인
    public DeviceCheckApi getDeviceCheckApi() {
        return retrofit_.create(DeviceCheckApi.class);
    }

    // 기기등록
    public interface DeviceRegisterApi {
        @POST("v1/account/device/register")
        Call<String> requestDeviceRegister(@Body String param);
    }
    // 기기등록
    public DeviceRegisterApi getDeviceRegisterApi() {
        return retrofit_.create(DeviceRegisterApi.class);
    }

    // 즐겨찾기 조회
    public interface FavoriteGetApi {
        @POST("v1/favorite/get")
        Call<String> requestFavoriteGet(@Body String param);
    }
    // 즐겨찾기 조회
    public FavoriteGetApi getFavoriteGetApi() {
        return retrofit_.create(FavoriteGetApi.class);
    }

    // 즐겨찾기 업데이트
    public interface FavoriteUpdateApi {
        @POST("v1/favorite/update")
        Call<String> requestFavoriteUpdate(@Body String param);
    }
    // 즐겨찾기 업데이트
    public FavoriteUpdateApi getFavoriteUpdateApi() {
        return retrofit_.create(FavoriteUpdateApi.class);
    }

    // 파일 다운로드
    public interface FileDownloadApi {
        @Streaming
        @GET
        Call<ResponseBody> downloadFile(@Url String url);
    }
    // 파일 다운로드
    public FileDownloadApi getFileDownloadApi() {
        // Works without a converter because ResponseBody is a type Retrofit returns natively.
        return DownloadRetrofit_.create(FileDownloadApi.class);
    }

    // 즐겨찾기 마지막 업데이트 시간
    public interface FavoriteTimestampApi {
        @POST("v1/favorite/get_favorite_timestamp")
        Call<String> requestFavoriteTimestamp(@Body String param);
    }
    // 즐겨찾기 마지막 업데이트 시간
    public FavoriteTimestampApi getFavoriteTimestampApi() {
        return retrofit_.create(FavoriteTimestampApi.class);
    }

    // 리소스 버전 조회
    public interface ResourceVersionApi {
        /**
         * GET with no body, resolved against the host root rather than /kidsworld/. Region, store
         * and version are fixed in the path string.
         */
        @GET("v1/resource/version/kr/google/8.8.1")
        Call<String> fetchResourceVersion();
    }
    // 리소스 버전 조회
    public ResourceVersionApi getResourceVersionApi() {
        // Uses retfobit_Base, so the request goes to .../v1/resource/version/kr/google/8.8.1
        // without the kidsworld segment.
        return retfobit_Base.create(ResourceVersionApi.class);
    }

    // 리소스 버전 조회(development)
    public interface ResourceVersionDevelopmentApi {
        @GET("v1/resource/version/kr/google/8.8.1/development")
        Call<String> fetchDevelopmentResourceVersion();
    }
    // 리소스 버전 조회(development)
    public ResourceVersionDevelopmentApi getResourceVersionDevelopmentApi() {
        // Same base as the non-development lookup. Only the trailing /development path segment
        // differs.
        return retfobit_Base.create(ResourceVersionDevelopmentApi.class);
    }

    // 통합 검색
    public interface TotalSearchApi {
        /**
         * The size argument is substituted into the path and URL-encoded by Retrofit. For example,
         * size "10" gives v1/search/total/10.
         */
        @POST("v1/search/total/{size}")
        Call<String> requestTotalSearch(@Path("size") String size, @Body String param);
    }
    // 통합 검색
    public TotalSearchApi getTotalSearchApi() {
        return retrofit_.create(TotalSearchApi.class);
    }

    // 베스트 콘텐츠 리스트
    public interface BestRecommendApi {
        @POST("v1/recommend/get/best/town")
        Call<String> requestBestRecommend(@Body String param);
    }
    // 베스트 콘텐츠 리스트
    public BestRecommendApi getBestRecommendApi() {
        return retrofit_.create(BestRecommendApi.class);
    }

    // 클래스 추천 리스트
    public interface ClassRecommendApi {
        @POST("v1/recommend/get/class/town")
        Call<String> requestClassRecommend(@Body String param);
    }
    // 클래스 추천 리스트
    public ClassRecommendApi getClassRecommendApi() {
        return retrofit_.create(ClassRecommendApi.class);
    }

    // 장르 추천 리스트
    public interface GenreRecommendApi {
        @POST("v1/recommend/get/genre/town")
        Call<String> requestGenreRecommend(@Body String param);
    }
    // 장르 추천 리스트
    public GenreRecommendApi getGenreRecommendApi() {
        return retrofit_.create(GenreRecommendApi.class);
    }

    // 신규 콘텐츠 리스트
    public interface NewRecommendApi {
        @POST("v1/recommend/get/new/town")
        Call<String> requestNewRecommend(@Body String param);
    }
    // 신규 콘텐츠 리스트
    public NewRecommendApi getNewRecommendApi() {
        return retrofit_.create(NewRecommendApi.class);
    }

    // 컨텐츠 검색
    public interface ContentsSearchApi {
        /**
         * Both placeholders must be supplied. For example, offset "0" and size "20" give
         * v1/search/contents/0/20. The JSON-like body is still sent as a raw string.
         */
        @POST("v1/search/contents/{offset}/{size}")
        Call<String> requestContentsSearch(@Path("offset") String offset, @Path("size") String size, @Body String param);
    }
    // 컨텐츠 검색
    public ContentsSearchApi getContentsSearchApi() {
        return retrofit_.create(ContentsSearchApi.class);
    }

    // 인터랙티브 검색
    public interface InteractiveSearchApi {
        /**
         * Same offset/size path pattern as the contents search, differing only in the category
         * segment.
         */
        @POST("v1/search/interactive/{offset}/{size}")
        Call<String> requestInteractiveSearch(@Path("offset") String offset, @Path("size") String size, @Body String param);
    }
    // 인터랙티브 검색
    public InteractiveSearchApi getInteractiveSearchApi() {
        return retrofit_.create(InteractiveSearchApi.class);
    }

    // 동네 검색
    public interface TownSearchApi {
        @POST("v1/search/town/{offset}/{size}")
        Call<String> requestTownSearch(@Path("offset") String offset, @Path("size") String size, @Body String param);
    }
    // 동네 검색
    public TownSearchApi getTownSearchApi() {
        return retrofit_.create(TownSearchApi.class);
    }

    // 비디오 검색
    public interface VideoSearchApi {
        @POST("v1/search/video/{offset}/{size}")
        Call<String> requestVideoSearch(@Path("offset") String offset, @Path("size") String size, @Body String param);
    }
    // 비디오 검색
    public VideoSearchApi getVideoSearchApi() {
        return retrofit_.create(VideoSearchApi.class);
    }

    // 적용콘텐츠 확인
    public interface ContentsUsedApi {
        /**
         * The application package name is a fixed path segment, so this endpoint always queries
         * that one package.
         */
        @POST("v3/contents/used/com.tellavex.kidsworldforgoogleplay")
        Call<String> requestUsedContents(@Body String param);
    }
    // 적용콘텐츠 확인
    public ContentsUsedApi getContentsUsedApi() {
        return retrofit_.create(ContentsUsedApi.class);
    }

    // 결제 status 조회
    public interface PaymentStatusApi {
        /**
         * Posts to v3/payments/status under the kidsworld base. The response is returned as the
         * raw string body.
         */
        @POST("v3/payments/status")
        Call<String> requestPaymentStatus(@Body String param);
    }
    // 결제 status 조회
    public PaymentStatusApi getPaymentStatusApi() {
        return retrofit_.create(PaymentStatusApi.class);
    }

    // external 생성 (form 필드 "data")
    public interface ExternalCreateApi {
        /**
         * Form encoding sends the body as application/x-www-form-urlencoded with a single field
         * data=param, with the value URL-encoded. It is the only endpoint here that does not send
         * the raw string as the whole body.
         */
        @FormUrlEncoded
        @POST("v1/external/create")
        Call<String> requestExternalCreate(@Field("data") String param);
    }
    // external 생성 (form 필드 "data")
    public ExternalCreateApi getExternalCreateApi() {
        return retrofit_.create(ExternalCreateApi.class);
    }

    // 학습 기록 조회
    public interface LearningGetApi {
        /**
         * The v3.1 learning endpoints share the same raw-string request and response convention as
         * the other retrofit_ interfaces.
         */
        @POST("v3.1/learning/get")
        Call<String> requestLearningGet(@Body String param);
    }
    // 학습 기록 조회
    public LearningGetApi getLearningGetApi() {
        return retrofit_.create(LearningGetApi.class);
    }

    // 학습 마지막 시간 조회
    public interface LearningLastTimeApi {
        @POST("v3.1/learning/lasttime")
        Call<String> requestLearningLastTime(@Body String param);
    }
    // 학습 마지막 시간 조회
    public LearningLastTimeApi getLearningLastTimeApi() {
        return retrofit_.create(LearningLastTimeApi.class);
    }

    // 학습 기록 등록
    public interface LearningInsertApi {
        /**
         * Posts the caller's string body to v3.1/learning/insert. No response type other than
         * String is declared, so parsing is left to the caller.
         */
        @POST("v3.1/learning/insert")
        Call<String> requestLearningInsert(@Body String param);
    }
    // 학습 기록 등록
    public LearningInsertApi getLearningInsertApi() {
        // Like every other getter, this depends on the constructor having set retrofit_ first.
        return retrofit_.create(LearningInsertApi.class);
    }
}
