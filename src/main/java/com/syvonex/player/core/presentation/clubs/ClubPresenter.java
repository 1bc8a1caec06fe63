/*
 * Loads one club's info through GetClubInfoUseCase and shows it on a ClubView. A request starts
 * either from loadClub, which carries a ClubListSource item back with the result, or from
 * onAttach, which reloads the last stored clubId without one. Only one request runs at a time,
 * because each start cancels the previous UseCase. The inner subscriber calls showClubWithExtra or
 * showClub depending on whether an item was given. On failure it shows a null club with the item,
 * or otherwise the empty state.
 */
package com.syvonex.player.core.presentation.clubs;

import com.syvonex.player.core.api.ClubApi;
import com.syvonex.player.core.api.environment.ApiHelper;
import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.api.model.clubs.ClubEntity;
import com.syvonex.player.core.api.model.clubs.GetClubInfoEntity;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.error.ErrorProcessor;
import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.Presenter;
import com.syvonex.player.core.subscriber.ErrorSubscriber;
import com.syvonex.player.core.subscriber.UseCase;
import com.syvonex.player.core.usecase.clubs.GetClubInfoUseCase;

public class ClubPresenter implements Presenter
{
    public static final String TAG = "a";
    private UseCase subscription;

    private String clubId;

    private ClubView<ClubListSource> view;
    private ErrorProcessor context;
    private ClubApi clubService;

    /**
     * No club id is stored, so onAttach loads nothing until loadClub is called with a non-null id.
     */
    public ClubPresenter(ClubView<ClubListSource> view, ServiceLocator providers)
    {
        this(view, providers, null);
    }

    public ClubPresenter(final ClubView<ClubListSource> view,
                         final ServiceLocator providers,
                         String clubId)
    {
        // providers must not be null; view is not checked, and a null view makes every result
        // callback a no-op.
        ApiHelper clubApiService = providers.getApiHelper();
        this.clubId = clubId;

        String token = providers.getAuthStorage().getAccessToken();

        this.view = view;
        clubService = providers.getApiClientFactory().createService(clubApiService, ClubApi.class, token, GsonHolder.INSTANCE.getGson());
        context = providers.getErrorProcessor();
    }

    @Override
    public void onDetach()
    {
        // The view is kept, so a later onAttach can reload the stored clubId into the same view.
        if (subscription != null)
        {
            subscription.unsubscribe();
        }
    }

    /**
     * Loads the club with the given id; {@code listItem} is passed back to the view with the result.
     *
     * @param clubId nothing is loaded when null
     */
    public void loadClub(final String clubId, ClubListSource listItem)
    {
        // The id is stored even when null, so a later onAttach either repeats this load without
        // listItem or, for null, loads nothing.
        this.clubId = clubId;

        if (clubId != null)
        {
            // Any earlier request is cancelled before the field is overwritten.
            if (subscription != null)
            {
                subscription.unsubscribe();
            }
            subscription = new GetClubInfoUseCase(clubService, clubId);
            subscription.subscribe(new ClubInfoSubscriber(view, listItem));
        }
    }

    @Override
    public void onAttach()
    {
        if (clubId != null)
        {
            if (subscription != null)
            {
                subscription.unsubscribe();
            }
            subscription = new GetClubInfoUseCase(clubService, clubId);
            subscription.subscribe(new ClubInfoSubscriber(view));
        }
    }

    private class ClubInfoSubscriber extends ErrorSubscriber
	{
		/**
		 * Null for loads started by onAttach; it chooses between the plain view callbacks and the
		 * ones that carry the item.
		 */
		private final ClubListSource extra;

        /**
         * Created with a containing view. On error the containing view shows its empty state.
         *
         * @see #onError(Throwable)
         */
        ClubInfoSubscriber(BaseView viewContainer)
        {
            super(viewContainer, "GetClubInfoSubscriber", context);
            extra = null;
        }

		/**
		 * Created with a containing view and an extra item. On error the view receives a null
		 * club together with the extra item.
		 *
		 * @param view errors will be set to this view
		 * @see #onError(Throwable)
		 */
		ClubInfoSubscriber(BaseView view, ClubListSource extra)
		{
			super(view, "GetClubInfoSubscriber", context);
			this.extra = extra;
		}

		@Override
        public void onError(final Throwable e)
        {
            super.onError(e);

            if (view != null)
            {
				// With an item, the view always gets a callback, and the null club marks the
				// failure; without one, the base class's presentation shows its empty state.
				if (extra != null)
				{
					view.showClubWithExtra(null, extra);
				}
				else if (getPresentation() != null)
				{
					getPresentation().showEmpty();
				}
            }
        }

        @Override
        public void onNext(final Object info)
        {
            final GetClubInfoEntity getClubInfoEntity = (GetClubInfoEntity) info;

            onClubInfoLoaded(getClubInfoEntity);
        }

        public void onClubInfoLoaded(final GetClubInfoEntity info)
        {
            // The base onNext runs before the null check, so it sees every response, including
            // ones without data.
            super.onNext(info);

            final ClubEntity entity = info.getData();

            // A response without data updates no view, not even to an empty state.
            if (entity == null)
            {
                return;
            }

            if (view != null)
            {
                if (extra != null)
                {
                    view.showClubWithExtra(entity, extra);
                }
                else
                {
                    view.showClub(entity);
                }
            }
        }
    }
}
