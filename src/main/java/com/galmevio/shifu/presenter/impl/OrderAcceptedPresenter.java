/*
 * Runs the bookkeeping after an order is accepted: counting orders for the rating prompt, one-time
 * gift cleanup and the first-order flag. setView does all of this when the fragment attaches and
 * keeps no reference to the view. Remote calls go out through Firebase and the repository, while
 * preferences and constants are updated locally.
 */
package com.galmevio.shifu.presenter.impl;

import com.github.salomonbrys.kodein.TypesKt;
import com.galmevio.shifu.data.net.api.firebaseAPI.IFirebaseDataApi;
import com.galmevio.shifu.data.preference.IPreferencesManager;
import com.galmevio.shifu.data.repository.base.IDataRepository;
import com.galmevio.shifu.data.utils.AppLogger;
import com.galmevio.shifu.di.KodeinX;
import com.galmevio.shifu.domain.interactor.BasketUseCase;
import com.galmevio.shifu.presenter.base.BasePresenter;
import com.galmevio.shifu.view.fragment.impl.OrderAcceptedFragment;
import com.galmevio.shifu.view.utils.TextHelper;
import com.galmevio.shifu.view.utils.constants.Constants;

public class OrderAcceptedPresenter implements BasePresenter<OrderAcceptedFragment>{

    /**
     * Data
     */
    protected Constants mConstants;
    private IPreferencesManager mPreferencesManager;
    protected IFirebaseDataApi mFirebaseDataApi;
    protected IDataRepository mDataRepository;
    private BasketUseCase mBasketUseCase;

    /**
     * Constants, the Firebase API and the repository come from the global Kodein container; the
     * preferences manager and basket use case are injected.
     */
    public OrderAcceptedPresenter(IPreferencesManager preferencesManager, BasketUseCase basketUseCase){
        mConstants = KodeinX.kodein.Instance(TypesKt.TT(Constants.class), null);
        mFirebaseDataApi = KodeinX.kodein.Instance(TypesKt.TT(IFirebaseDataApi.class), null);
        mDataRepository = KodeinX.kodein.Instance(TypesKt.TT(IDataRepository.class), null);
        mPreferencesManager = preferencesManager;
        mBasketUseCase = basketUseCase;
    }
//=======================================setView=================================================

    @Override
    public void setView(OrderAcceptedFragment view){
        int orderCount = mPreferencesManager.getRateAppOrdersCount();
        String phone = TextHelper.formatPhoneNumber(mPreferencesManager.getUserNumber());
        // With a rate frequency of 3 the divisor is 4, so stored counts of 0, 4 and 8 call
        // setCountOrders. The count is checked before it is incremented below. A frequency of -1
        // makes the divisor zero and throws ArithmeticException.
        if((orderCount % (mConstants.getRateAppFrequency() + 1)) == 0){
            setCountOrders();
        }
        // The gift id is read here, so the promo must be disabled before the gifts are cleared
        // below. The request is fire-and-forget: a failure is only logged.
        if(mConstants.getPromoCodeGift() != null){
            mFirebaseDataApi.disablePromoCodeForUser(
                    phone,
                    mConstants.getPromoCodeGift().getId(),
                    mPreferencesManager.getCity()).subscribe(() -> {}, AppLogger::e);
        }
        // Both gifts are cleared whether or not the remote disable succeeds.
        mConstants.setPromoCodeGift(null);
        mConstants.setFirstOrderGift(null);
        // The pre-increment stores the old count plus one.
        mPreferencesManager.setRateAppOrdersCount(++orderCount);

        // The local flag is set once the remote update succeeds, so a failed update is sent again
        // on the next order.
        if(!mPreferencesManager.isFirstOrderCreated()){
            mDataRepository.setFirstOrderCreated(phone, true).subscribe(
                    created -> mPreferencesManager.setFirstOrderCreated(true), AppLogger::e);
        }
    }

    /**
     * There is nothing to release, since setView keeps no view reference.
     */
    @Override
    public void unbindView(){
    }

//========================================getters================================================

    public IPreferencesManager getPreferencesManager(){
        return mPreferencesManager;
    }

//==========================================LOGIC================================================

    public void setCountOrders(){
        // Delegates to the preferences manager; setView calls this at each rate-prompt interval.
        mPreferencesManager.setCountOrders();
    }

    /**
     * Not called from setView, so the basket stays until a caller clears it.
     */
    public void cleanBasket(){
        mBasketUseCase.clearBasketDB();
    }
}
