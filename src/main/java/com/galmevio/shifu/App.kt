/*
 * Builds the dependency graph the app reads through KodeinX.kodein, and gives WorkManager its
 * configuration. Objects that already exist are bound as fixed instances: the application,
 * Constants, ProductListSingleton and EventManager. Firebase APIs, SQLite helpers, the use case
 * and Retrofit clients are bound as singletons that are created on first request, and each pulls
 * its own dependencies by type through instance(). Interface bindings written with provider return
 * a concrete singleton, so IFirebaseDataApi and IFirebasePanda share one FirebaseDataApi, and
 * IDataBaseUseCase shares the one BasketUseCase.
 */
package com.galmevio.shifu

import android.app.Application
import android.content.Context
import androidx.work.Configuration
import com.galmevio.shifu.Singleton.ProductListSingleton
import com.galmevio.shifu.data.dbSQL.impl.BasketDataBase
import com.galmevio.shifu.data.dbSQL.impl.WishListDataBase
import com.galmevio.shifu.data.net.api.apiPlazius.interfacePlazius.IPlaziusAPI
import com.galmevio.shifu.data.net.api.firebaseAPI.FirebaseDataApi
import com.galmevio.shifu.data.net.api.firebaseAPI.IFirebaseDataApi
import com.galmevio.shifu.data.net.api.firebaseAPI.IFirebaseSettings
import com.galmevio.shifu.data.net.api.firebaseAPI.awards.AwardsApi
import com.galmevio.shifu.data.net.api.firebaseAPI.awards.IAwardsApi
import com.galmevio.shifu.data.net.api.firebaseAPI.blacklist.BlackListApi
import com.galmevio.shifu.data.net.api.firebaseAPI.blacklist.IBlackListApi
import com.galmevio.shifu.data.net.api.firebaseAPI.review.IReviewApi
import com.galmevio.shifu.data.net.api.firebaseAPI.review.ReviewApi
import com.galmevio.shifu.data.net.api.iikoTransportAPI.iikoInterface.APIIikoTransportInterface
import com.galmevio.shifu.data.net.api.pandaAPI.interfaces.IFirebasePanda
import com.galmevio.shifu.data.net.api.posterAPI.deliveryDB.DatabaseDelivery
import com.galmevio.shifu.data.net.api.posterAPI.deliveryDB.IDatabaseDelivery
import com.galmevio.shifu.data.net.api.posterAPI.interfaceAPI.APIInterfacePoster
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.data.preference.PreferencesManager
import com.galmevio.shifu.data.repository.base.IDataRepository
import com.galmevio.shifu.data.repository.impl.FlavorFirebaseDataRepository
import com.galmevio.shifu.data.utils.TelegramLogger
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.interactor.BasketUseCase
import com.galmevio.shifu.domain.interactor.IDataBaseUseCase
import com.galmevio.shifu.epayments.yandex.api.IYandexKassaAPI
import com.galmevio.shifu.view.event_manager.EventManager
import com.galmevio.shifu.view.utils.constants.Constants
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import com.github.salomonbrys.kodein.singleton
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Fills the Kodein container before any screen, receiver or repository asks it for something:
 * when the base context is attached, which comes before the system creates any component.
 * WorkManager, which OneSignal uses, initialises itself on first use with this app's configuration.
 */
class App : Application(), Configuration.Provider {

    /**
     * Builds an unchanged Configuration, so WorkManager runs with its default settings whenever it
     * reads this provider.
     */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    override fun attachBaseContext(base: Context) {
        // This call must come first because it sets the base context, and singletons below that
        // receive this@App work through it, such as PreferencesManager and the two SQLite helpers.
        super.attachBaseContext(base)
        val constants = Constants.getInstance()
        // Only the bindings are declared here, and each singleton block runs on its first request.
        // So nothing touches Firebase, SQLite or the network during attach.
        KodeinX.kodein = Kodein {
            bind<Context>() with instance(this@App)
            bind<Constants>() with instance(constants)
            // instance() binds the object that getInstance() already returned, so Kodein and
            // direct callers get the same catalogue.
            bind<ProductListSingleton>() with instance(ProductListSingleton.getInstance())
            bind<EventManager>() with instance(EventManager.getInstance())
            bind<IPreferencesManager>() with singleton { PreferencesManager(this@App) }
            bind<TelegramLogger>() with singleton { TelegramLogger(instance()) }
            // This is the root reference that each Firebase API below receives through instance()
            // when it takes a DatabaseReference.
            bind<DatabaseReference>() with singleton { FirebaseDatabase.getInstance().reference }
            bind<FirebaseDataApi>() with singleton { FirebaseDataApi(instance()) }
            // provider looks up the binding on each request, but it always returns the
            // FirebaseDataApi singleton, so both interfaces map to one object.
            bind<IFirebaseDataApi>() with provider { instance<FirebaseDataApi>() }
            bind<IFirebasePanda>() with provider { instance<FirebaseDataApi>() }
            bind<IReviewApi>() with singleton { ReviewApi(instance()) }
            // Receives the root reference and the preferences manager, each matched by parameter
            // type.
            bind<IAwardsApi>() with singleton { AwardsApi(instance(), instance()) }
            bind<IBlackListApi>() with singleton { BlackListApi(instance()) }
            bind<IDatabaseDelivery>() with singleton { DatabaseDelivery(instance()) }
            bind<IFirebaseSettings>() with singleton { IFirebaseSettings.createApi() }
            bind<BasketDataBase>() with singleton { BasketDataBase(this@App) }
            bind<WishListDataBase>() with singleton { WishListDataBase(this@App) }
            bind<BasketUseCase>() with singleton { BasketUseCase(instance()) }
            bind<IDataBaseUseCase>() with provider { instance<BasketUseCase>() }
            // The URL is read from Constants when the client is first requested, and the built
            // client keeps that URL even if Constants changes later.
            bind<APIIikoTransportInterface>() with singleton { api<APIIikoTransportInterface>(constants.iikoTransportUrl) }
            bind<IPlaziusAPI>() with singleton { api<IPlaziusAPI>(constants.plaziusUrl) }
            bind<APIInterfacePoster>() with singleton { api<APIInterfacePoster>(constants.posterUrl) }
            bind<IYandexKassaAPI>() with singleton { api<IYandexKassaAPI>(constants.yandexKassaUrl) }
            bind<IDataRepository>() with singleton { FlavorFirebaseDataRepository() }
        }
    }

    /**
     * Retrofit needs a base URL that ends in a slash, so trailing slashes are trimmed and exactly
     * one is added: "api", "api/" and "api//" all become "api/". Gson maps the bodies, and the
     * RxJava2 adapter lets interface methods return Observable or Single. The reified T supplies
     * the interface class to create().
     */
    private inline fun <reified T> api(baseUrl: String): T = Retrofit.Builder()
        .baseUrl(baseUrl.trimEnd('/') + "/")
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(T::class.java)
}
