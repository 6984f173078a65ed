/*
 * The contract for accounts, reservations, address checks, orders, menu and order history, with
 * every call returning an RxJava stream. Every call but one returns a Single; getProducts returns
 * an Observable.
 */
package com.galmevio.shifu.data.repository.base;

import com.galmevio.shifu.data.entities.BonusLevel;
import com.galmevio.shifu.data.entities.Table;
import com.galmevio.shifu.domain.model.iiko.pojo.PostOrderToIiko;
import com.galmevio.shifu.domain.model.shifu.PostOrderData;
import com.galmevio.shifu.domain.model.shifu.PostOrderResponse;
import com.galmevio.shifu.domain.model.shifu.Product;
import com.galmevio.shifu.domain.model.shifu.User;
import com.galmevio.shifu.view.adapter.expandablesMyOrders.models.MyOrdersParentModel;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Everything the app asks of its back end: users, orders, menu and history.
 */
public interface IDataRepository {
	Single<Boolean> isUserExists(String login);

	Single<User> getUser(String login);

	Single<Boolean> refillUserBalance(User user, double balance);

	Single<List<String>> getStreets(String cityId);

	Single<Boolean> createUser(User user, String city);

	/**
	 * Takes the same point, duration, guest count and date as getAvailableTables, plus the chosen
	 * table, the user and a comment.
	 */
	Single<Boolean> createReservation(String pointId, String tableId, long duration, int guestsCount, long reservationDate, User user, String comment);

	Single<Boolean> updateUser(User user, String city);

	Single<List<BonusLevel>> getLoyaltyLevelsForUser(String login);

	/**
	 * Checks an address given as PostOrderToIiko.Address, whose fields are city, street, streetId,
	 * home and flat.
	 */
	Single<Boolean> isAddressAvailable(User user, PostOrderToIiko.Address address);

	Single<Object> createOrderForReserveServer(PostOrderData postOrderData);

	Single<List<Table>> getAvailableTables(String pointId, long duration, int guestsCount, long reservationDate);

	/**
	 * Resolves to a PostOrderResponse, which holds a success flag, id, price and a PostOrderData.
	 */
	Single<PostOrderResponse> postOrder(PostOrderData postOrderData);

	/**
	 * The only Observable here: products arrive one at a time rather than as a list.
	 */
	Observable<Product> getProducts();

	Single<List<MyOrdersParentModel>> getMyOrders(String login);

	/**
	 * Keyed by phone, unlike the isFirstOrderCreated flag of IPreferencesManager;
	 * setFirstOrderCreated below writes it.
	 */
	Single<Boolean> isFirstOrderCreated(String phone);

	Single<Boolean> setFirstOrderCreated(String phone, boolean isOrderCreated);
}
