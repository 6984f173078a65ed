/*
 * Overrides the user methods of FirebaseDataRepository so that clients are read, created and
 * updated through the poster API, with dependencies pulled from KodeinX. getUser finds the contact
 * whose phone matches the formatted login, turns it into a User and stores it in lastUser, which
 * postOrder later reads. The client comment carries the bonus flag: updateUser writes "true" and
 * getUser reads it back, so postOrder calls updateUser only while that flag is unset before
 * handing the order to the parent. getUser must succeed before postOrder is called, because
 * lastUser is lateinit.
 */
package com.galmevio.shifu.data.repository.impl

import com.github.salomonbrys.kodein.instance
import com.galmevio.shifu.data.net.api.posterAPI.interfaceAPI.APIInterfacePoster
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.data.utils.AppLogger
import com.galmevio.shifu.data.utils.TelegramLogger
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.model.shifu.PostOrderData
import com.galmevio.shifu.domain.model.shifu.PostOrderResponse
import com.galmevio.shifu.domain.model.shifu.User
import com.galmevio.shifu.exceptions.UserNotFoundException
import com.galmevio.shifu.view.utils.TextHelper
import com.galmevio.shifu.view.utils.constants.Constants

import io.reactivex.Single

class FlavorFirebaseDataRepository : FirebaseDataRepository()
{
    val posterApi: APIInterfacePoster =  KodeinX.kodein.instance()
    val mConstants: Constants =  KodeinX.kodein.instance()
    val telegramLogger: TelegramLogger = KodeinX.kodein.instance()
    val mPreferencesManager: IPreferencesManager = KodeinX.kodein.instance()

    override fun isUserExists(login: String): Single<Boolean> {
        // Only a user that getUser does not find becomes false. Other errors, such as a network
        // failure, stay errors.
        return getUser(login).map { true }
            .onErrorResumeNext { if (it is UserNotFoundException) Single.just(false) else Single.error(it) }
    }

    override fun getUser(login: String): Single<User> {
        val formattedLogin = TextHelper.formatPhoneNumber(login)
        // The list may hold several clients; only an exact match on the formatted phone is taken,
        // and the first one wins if it repeats.
        return posterApi.getContactList(formattedLogin)
            .map { res ->
                res.response.firstOrNull { it.phoneNumber == formattedLogin }
                    ?: run {
                        val clientIds = res.response.map { it.clientId }
                        val msg = "Phone $formattedLogin -> $clientIds"

                        // The unmatched phone and the returned client ids are logged before the
                        // error is thrown, so the miss can be traced.
                        telegramLogger.forceLog(msg)
                        throw UserNotFoundException()
                    }
            }
            .map { u ->
                User().apply {
                    id = u.clientId
                    phone = login
                    dbo = u.birthday
                    email = u.email

                    // With no first name, the last name moves into firstName and lastName becomes
                    // empty, so createUser and updateUser then send it as the name alone.
                    firstName = if (u.firstname.isNullOrEmpty()) u.lastname else u.firstname
                    lastName =  if (u.firstname.isNullOrEmpty()) "" else u.lastname
                    // Amounts arrive scaled by 100: "1550" gives "15.5", and an unparseable value
                    // gives "0.0".
                    bonus = ((u.bonus.toDoubleOrNull() ?: 0.0) / 100.0).toString()
                    cardNumber = u.cardNumber
                    totalPayedSum = (u.totalPayedSum.toDoubleOrNull() ?: 0.0) / 100.0
                    discountPercent = u.clientGroupsDiscount.toDoubleOrNull() ?: 0.0
                    isBonusReceived = u.comment?.contains("true") ?: false
                }
            }
            .map {
                // Kept for postOrder, and the preference mirrors whether the bonus order was
                // already made.
                lastUser = it
                mPreferencesManager.isFirstOrderCreated = lastUser.isBonusReceived
                lastUser
            }
    }

    /**
     * Set only by getUser; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var lastUser: User

    override fun createUser(user: User, city: String): Single<Boolean>{
        val newClientGroupId = mConstants.newClientGroupId
        AppLogger.asJson("Poster create user", user)
        // The name is sent as "last first", or as the first name alone when lastName is empty.
        val name = if (user.lastName.isNotEmpty()) user.lastName + " " + user.firstName else user.firstName
        // newClientGroupId must be set, or !! throws before any request; the result is true when
        // the response body is present.
        return posterApi
            .createClient(name, user.phone, 0, newClientGroupId!!, user.email, user.dbo, city, user.cardNumber)
            .map { it.response != null }
    }

    override fun postOrder(postOrderData: PostOrderData): Single<PostOrderResponse> {
        return if (!lastUser.isBonusReceived) {
            // Set before updateUser so the client comment is sent as "true", which getUser reads
            // back. A failed or refused update puts it back, so a later order sends it again.
            lastUser.isBonusReceived = true
            updateUser(lastUser, mConstants.city.name ?: "")
                .doOnSuccess { lastUser.isBonusReceived = it }
                .doOnError { lastUser.isBonusReceived = false }
                .flatMap { super.postOrder(postOrderData) }
        } else {
            super.postOrder(postOrderData)
        }
    }

    override fun updateUser(user: User, city: String): Single<Boolean> {
        AppLogger.asJson("Poster update user", user)
        val name = if (user.lastName.isNotEmpty()) user.lastName + " " + user.firstName else user.firstName
        // The comment is sent as "true" when the bonus was received, and as null otherwise.
        return posterApi.updateClient(name, user.id.toInt(), user.email, user.dbo, city, user.cardNumber, user.bonus, if (user.isBonusReceived) "true" else null).map { it.response != null }
    }
}
