/*
 * Defines a provider whose token is a CombinedToken drawn from a group of BidTokenProviders, and
 * the factory that assembles that group. ProviderFactory pulls each dependency from the
 * ServiceLocator modules and wraps it in a dedicated provider. It then hands the ordered list to
 * ProviderGroup. The ILRD and bid session managers are passed as suppliers rather than instances,
 * so the locator is queried whenever a provider invokes the supplier, not when the factory runs.
 */
package com.moloco.sdk.internal.services.bidtoken.providers;

import com.moloco.sdk.internal.bidsession.BidSessionManager;
import com.moloco.sdk.internal.ilrd.IlrdManager;
import com.moloco.sdk.internal.services.BatteryInfoService;
import com.moloco.sdk.internal.services.NetworkInfoService;
import com.moloco.sdk.internal.services.bidtoken.PrivacyDataSource;
import com.moloco.sdk.publisher.privacy.InternalMolocoPrivacySettingsImpl;
import com.moloco.sdk.service_locator.ServiceLocator;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

/**
 * Composes a group of [BidTokenProvider]s.
 */
public interface BidTokenProviders extends BidTokenProvider<CombinedToken> {
    /**
     * Shared factory singleton, reachable through the interface so callers need no separate
     * import.
     */
    final ProviderFactory FACTORY = ProviderFactory.INSTANCE;




    public static final class ProviderFactory {
        public static final ProviderFactory INSTANCE = new ProviderFactory();

        /**
         * Queries the SDK module on every call, so a supplier built from this reference always
         * returns the locator's current manager.
         */
        public static final IlrdManager getIlrdManager() {
            return ServiceLocator.SdkModule.INSTANCE.getIlrdModule().getIlrdManager();
        }

        public static final BidSessionManager getBidSessionManager() {
            return ServiceLocator.SdkModule.INSTANCE.getBidSessionManager();
        }

        /**
         * Creates the providers that contribute to the bid token, in their fixed order.
         */
        public final BidTokenProviders createProviders() {
            // The application context from this locator is reused by the privacy, storage and
            // services providers below.
            ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
            SessionProvider sessionProvider = new SessionProvider();
            PrivacyProvider privacyProvider = new PrivacyProvider(new PrivacyDataSource(new InternalMolocoPrivacySettingsImpl(serviceLocator.getContext())));
            ServiceLocator.AndroidModule androidModule = ServiceLocator.AndroidModule.INSTANCE;
            MemoryProvider memoryProvider = new MemoryProvider(androidModule.getActivityManager());
            StorageProvider storageProvider = new StorageProvider(serviceLocator.getContext());
            NetworkInfoService networkInfoService = ServiceLocator.NetworkModule.INSTANCE.getNetworkInfoService();
            NetworkProvider networkProvider = new NetworkProvider(networkInfoService);
            BatteryInfoService batteryInfoService = ServiceLocator.InfoModule.INSTANCE.getBatteryInfoService();
            BatteryProvider batteryProvider = new BatteryProvider(batteryInfoService);
            DeviceProvider deviceProvider = new DeviceProvider(androidModule.getDeviceInfoService());
            AppProvider appProvider = new AppProvider(ServiceLocator.InfoModule.INSTANCE.getAppInfoService(), ServiceLocator.InfoModule.INSTANCE.getSdkInfoService());
            LocaleProvider localeProvider = new LocaleProvider(ServiceLocator.InfoModule.INSTANCE.getLocaleInfoService());
            AdvertisingIdProvider advertisingIdProvider = new AdvertisingIdProvider(ServiceLocator.InfoModule.INSTANCE.getAdvertisingIdService());
            // Method references defer locating these managers until the receiving provider calls
            // invoke on its supplier.
            Function0<IlrdManager> ilrdManagerSource = ProviderFactory::getIlrdManager;
            IlrdProvider ilrdProvider = new IlrdProvider(ilrdManagerSource);
            Function0<BidSessionManager> bidSessionManagerSource = ProviderFactory::getBidSessionManager;
            // List order fixes the order of providers in the group, from session first to services
            // last. For ServicesProvider, the trailing 6 (binary 110) and null select Kotlin
            // default values for the second and third constructor parameters, so the two nulls
            // passed there are ignored.
            List<BidTokenProvider> providers = CollectionsKt.listOf(new BidTokenProvider[]{sessionProvider, privacyProvider, memoryProvider, storageProvider, networkProvider, batteryProvider, deviceProvider, appProvider, localeProvider, advertisingIdProvider, ilrdProvider, new BidSessionProvider(bidSessionManagerSource), new ServicesProvider(serviceLocator.getContext(), null, null, 6, null)});
            return new ProviderGroup(providers);
        }
    }

}
