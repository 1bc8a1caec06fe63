/*
 * Loads clubs from ClubApi in one of three modes fixed by the constructor: a search by text,
 * location and distance; a lookup by explicit ids, split into requests of at most 100; or a fetch
 * from a stored, encoded URL. Every response entity is gathered into one list, which ClubMapper
 * turns into a MappedResponse of Club models marked ClubStatus.OTHER. The load type and creation
 * timestamp are kept for callers to read back.
 */
package com.syvonex.player.core.usecase.clubs;

import android.location.Location;

import com.syvonex.player.core.api.ClubApi;
import com.syvonex.player.core.api.environment.ApiHelperImpl;
import com.syvonex.player.core.api.model.clubs.GetClubsEntity;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.ClubStatus;
import com.syvonex.player.core.presentation.model.MappedResponse;
import com.syvonex.player.core.presentation.model.mapper.ClubMapper;
import com.syvonex.player.core.subscriber.ApiUseCase;
import com.syvonex.player.core.subscriber.LoadType;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GetClubsUseCase extends ApiUseCase<ClubApi> {

  private static final String TAG = "b";
  private final int offset;
  private final int limit;
  private final LoadType loadType;
  /**
   * Milliseconds since the epoch, taken at construction and returned by getTimestamp.
   */
  private final long timestamp;
  private final List<String> clubIds;
  private final String fields;
  private final String status;
  public final String searchQuery;
  /**
   * Only the search constructor sets coordinates and distance; the other two constructors leave
   * them null.
   */
  private String coordinates;
  private String distance;
  public final String url;

  public GetClubsUseCase(ClubApi service, String searchQuery, Location location, int distance, int offset, int limit, LoadType loadType) {
    super(Schedulers.io(), AndroidSchedulers.mainThread(), service);
    this.searchQuery = searchQuery;
    this.limit = limit;
    this.offset = offset;
    this.loadType = loadType;
    timestamp = new Date().getTime();
    clubIds = null;
    url = null;
    fields = "joined,available";
    status = "active";
    // A negative distance such as -1 becomes null, while 0 or more is sent as its decimal string,
    // so 5 becomes "5".
    this.distance = distance >= 0 ? String.valueOf(distance) : null;
    // Longitude comes first: longitude 24.1 and latitude 56.9 give "24.1,56.9". A null location
    // leaves coordinates null.
    coordinates = location != null
        ? location.getLongitude() + "," + location.getLatitude()
        : null;
  }

  public GetClubsUseCase(ClubApi service, List<String> clubIds, LoadType loadType) {
    super(Schedulers.io(), AndroidSchedulers.mainThread(), service);
    searchQuery = null;
    // With a non-null id list, fetchClubs takes the id path, which ignores limit and offset. A
    // null list falls back to searchClubs with a null query, coordinates, distance, fields and
    // status, and 0 for offset and limit.
    limit = 0;
    offset = 0;
    this.loadType = loadType;
    timestamp = new Date().getTime();
    this.clubIds = clubIds;
    url = null;
    fields = null;
    status = null;
  }

  public GetClubsUseCase(ClubApi service, LoadType loadType, String url) {
    super(Schedulers.io(), AndroidSchedulers.mainThread(), service);
    this.searchQuery = null;
    // The URL path never reads these -1 values. If url is null, fetchClubs falls through to
    // searchClubs and sends -1 for offset and limit, with null search fields.
    this.limit = -1;
    this.offset = -1;
    this.loadType = loadType;
    timestamp = new Date().getTime();
    clubIds = null;
    this.url = url;
    this.fields = null;
    this.status = null;
  }

  @Override
  protected Observable<MappedResponse<List<Club>>> buildObservable() {
    // Defer builds the request at subscription time, so each subscribe sends new requests.
    return Observable.defer(new Func0() {
      @Override
      public Object call() {
        return fetchClubs();
      }

      public Observable<GetClubsEntity> fetchClubs() {
        // A stored URL takes priority over both ids and search. It is decoded with ClipIdEncoder
        // before it is requested.
        if (url != null) {
          String decodedUrl = ApiHelperImpl.ClipIdEncoder.decode(url);
          return service.getClubsByUrl(decodedUrl);
        }
        return clubIds == null
            ? service.searchClubs(searchQuery, coordinates, distance, offset, limit, fields, status)
            : fetchByIds(clubIds);
      }
    }).collect(new Func0() {
      @Override
      public Object call() {
        return newList();
      }

      public LinkedList<GetClubsEntity> newList() {
        return new LinkedList<>();
      }
    }, new Action2<List<GetClubsEntity>, GetClubsEntity>() {
      @Override
      public void call(List<GetClubsEntity> resources, GetClubsEntity getClubsEntity) {
        resources.add(getClubsEntity);
      }
    }).map(new Func1<List<GetClubsEntity>, MappedResponse<List<Club>>>() {
      @Override
      public MappedResponse<List<Club>> call(List<GetClubsEntity> resources) {
        return ClubMapper.convertFromEntity(resources, ClubStatus.OTHER);
      }
    });
  }

  public LoadType getLoadType() {
    return loadType;
  }

  public long getTimestamp() {
    return timestamp;
  }

  private Observable<GetClubsEntity> fetchByIds(List<String> ids) {
    if (ids.size() > 100) { // can't do more than 100 at a time
      // Merge subscribes to every chunk request and emits responses as they arrive, so the
      // collected list follows arrival order, which can differ from chunk order.
      List results = new ArrayList<>();
      int maxResult = ids.size();

      // For 250 ids, mx becomes 100, 200 and then 300, which gives sublists [0,100), [100,200) and
      // [200,250) of sizes 100, 100 and 50. The loop stops once mx reaches 300.
      for (int i = 0, mx = 0; mx < maxResult; i = mx) {
        mx = i + 100;
        List<String> list = ids.subList(i, Math.min(mx, maxResult));
        Observable<GetClubsEntity> clubs = service.getClubs(joinIds(list), list.size());
        results.add(clubs);
      }
      // The per-chunk requests go to Observable.merge as one raw list.
      return Observable.merge(results);
    }
    // Up to 100 ids, including exactly 100, go out as one request. An empty list sends an empty id
    // string with a count of 0.
    return service.getClubs(joinIds(ids), ids.size());
  }

  /**
   * Joins the ids with commas and no trailing separator, so ["a","b","c"] gives "a,b,c".
   */
  private String joinIds(List<String> ids) {
    StringBuilder sb = new StringBuilder();
    int maxResults = ids.size();
    for (int i = 0; i < maxResults; i++) {
      String id = ids.get(i);
      sb.append(id);
      if (i < maxResults - 1) {
        sb.append(",");
      }
    }
    return sb.toString();
  }
}
