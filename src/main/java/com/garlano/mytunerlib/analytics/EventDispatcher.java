/*
 * Sends each tracking event to the remote API by checking its runtime type in a fixed order, where
 * the first match wins. Most event types are turned into a JSON body, or for one type a pair of
 * query values, and passed to `RemoteApi.execute` together with a decoded event name, a literal
 * name and a prefix built from the client's params. The remaining types hand off to dedicated
 * `RemoteApi` methods. Whatever the chosen call returns is passed back unchanged, so with the
 * `Continuation` it serves as a suspend result.
 */
package com.garlano.mytunerlib.analytics;

import com.garlano.mytunerlib.database.ClearAction;
import com.garlano.mytunerlib.database.ProgressAction;
import com.garlano.mytunerlib.network.ProgressBarSender;
import com.garlano.mytunerlib.network.RemoteApi;
import com.garlano.mytunerlib.network.EmptyEvent;
import com.garlano.mytunerlib.network.NoOpEvent;
import com.garlano.mytunerlib.database.dao.settings.EventSettings;
import com.garlano.mytunerlib.service.core.AppOpenedEvent;
import com.garlano.mytunerlib.service.core.urls.UrlBuilders;
import com.garlano.mytunerlib.model.StringKeys;
import com.garlano.mytunerlib.codec.StringCodec;
import com.garlano.mytunerlib.json.model.TrackingEvent;
import com.garlano.mytunerlib.analytics.ui.config.ScreenConfig;
import com.garlano.mytunerlib.player.PlaybackEvent;
import com.garlano.mytunerlib.player.event.ChangeEvent;
import com.garlano.mytunerlib.player.event.progress.DownloadEvent;
import com.garlano.mytunerlib.player.event.progress.EndTimeEvent;
import com.garlano.mytunerlib.telemetry.cell.EventOwner;
import com.garlano.mytunerlib.network.flow.RadioMapper;
import com.garlano.mytunerlib.network.flow.EventJsonMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.EmptyMap;
import kotlin.collections.MapsKt___MapsJvmKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;

public final class EventDispatcher {

    /**
     * Kept alongside the client, which receives this same settings object at construction.
     */
    public final EventSettings settings;
    public final RemoteApi client;

    public final Object dispatch(TrackingEvent event, Continuation continuation) {
        RemoteApi apiClient = this.client;
        // Dereferences the client so that a null client fails here with `NullPointerException`
        // before any branch runs.
        apiClient.getClass();
        Object dispatched;
        if (event instanceof PlaybackEvent) {
            dispatched = apiClient.showEmptyList((PlaybackEvent) event, continuation);
        } else if (event instanceof ChangeEvent) {
            ChangeEvent changeEvent = (ChangeEvent) event;
            // The JSON-body branches build their prefix from "disable_ads", while the download
            // branch uses "device_type".
            String prefix = StringKeys.build("disable_ads", apiClient.params);
            String eventName = StringCodec.decode("enjoy_no");
            JsonObject values = new JsonObject();
            values.addProperty(StringCodec.decode("close"), changeEvent.close);
            Iterable controls = changeEvent.controls;
            ItemMapper mapper = ItemMapper.instance;
            JsonArray controlsArray = new JsonArray();
            // Each control goes through `ItemMapper`, and the cast requires the mapper to return a
            // `JsonElement`, otherwise `ClassCastException`.
            for (Object item : controls) {
                controlsArray.add((JsonElement) mapper.invoke(item));
            }
            values.add(StringCodec.decode("controls"), controlsArray);
            // An empty subscription list leaves the key out entirely instead of sending an empty
            // array. For example, subscriptions [3, 7] produce the array [3, 7].
            if (!changeEvent.subscriptions.isEmpty()) {
                Iterable subscriptions = changeEvent.subscriptions;
                JsonArray subscriptionsArray = new JsonArray();
                // Every element must be a `Number`, and `intValue` truncates it, so 2.9 is sent as
                // 2.
                for (Number number : (Iterable<Number>) subscriptions) {
                    subscriptionsArray.add(number.intValue());
                }
                values.add(StringCodec.decode("subscribe"), subscriptionsArray);
            }
            // A null `changed` omits the key rather than writing a JSON null.
            if (changeEvent.changed != null) {
                values.addProperty(StringCodec.decode("changed"), changeEvent.changed);
            }
            values.addProperty(StringCodec.decode("feed"), changeEvent.feed);
            values.addProperty(StringCodec.decode("large"), changeEvent.large);
            values.addProperty(StringCodec.decode("artist_display_name"), changeEvent.artistDisplayName);
            values.addProperty(StringCodec.decode("interest_id"), changeEvent.interestId);
            // The JSON body goes as a string with an empty extra map. The null argument and 80 are
            // passed through as they stand, and every `execute` call here uses them.
            dispatched = RemoteApi.execute(
                    apiClient,
                    eventName,
                    "enjoy_no",
                    values.toString(),
                    prefix,
                    EmptyMap.INSTANCE,
                    null,
                    continuation,
                    80);
        } else if (event instanceof EventOwner) {
            EventOwner eventOwner = (EventOwner) event;
            String prefix = StringKeys.build("disable_ads", apiClient.params);
            String eventName = StringCodec.decode("origin_of_search");
            JsonObject values = new JsonObject();
            String scope = eventOwner.scope;
            Iterable owners = eventOwner.alarmItems;
            RadioMapper mapper = RadioMapper.instance;
            JsonArray ownerArray = new JsonArray();
            for (Object owner : owners) {
                ownerArray.add((JsonElement) mapper.invoke(owner));
            }
            // Unlike the `ChangeEvent` keys, these keys come from `StringKeys.build` with the
            // owner's scope, so the same field can appear under a different key for each scope.
            values.add(StringKeys.build("alarm_iv", scope), ownerArray);
            values.addProperty(StringKeys.build("radios", eventOwner.scope), eventOwner.radios);
            values.addProperty(StringKeys.build("remove", eventOwner.scope), eventOwner.remove);
            values.addProperty(StringKeys.build("share", eventOwner.scope), eventOwner.share);
            values.addProperty(StringKeys.build("total", eventOwner.scope), eventOwner.total);
            values.addProperty(StringKeys.build("radio_stations", eventOwner.scope), eventOwner.radioStations);
            values.addProperty(StringKeys.build("radios_cities", eventOwner.scope), eventOwner.radiosCities);
            values.addProperty(StringKeys.build("radios_genres", eventOwner.scope), eventOwner.radiosGenres);
            values.addProperty(StringKeys.build("rater_enabled", eventOwner.scope), eventOwner.raterEnabled);
            Iterable duplicates = eventOwner.duplicates;
            // A new mapper is built per event and bound to this owner, so mapping each duplicate
            // can draw on the owner's data.
            EventJsonMapper duplicateMapper = new EventJsonMapper(eventOwner);
            JsonArray duplicateArray = new JsonArray();
            for (Object duplicate : duplicates) {
                duplicateArray.add((JsonElement) duplicateMapper.invoke(duplicate));
            }
            values.add(StringKeys.build("duplicate", eventOwner.scope), duplicateArray);
            values.addProperty(StringKeys.build("interest_id", eventOwner.scope), eventOwner.interestId);
            dispatched = RemoteApi.execute(
                    apiClient,
                    eventName,
                    "origin_of_search",
                    values.toString(),
                    prefix,
                    EmptyMap.INSTANCE,
                    null,
                    continuation,
                    80);
        } else if (event instanceof DownloadEvent) {
            DownloadEvent downloadEvent = (DownloadEvent) event;
            String prefix = StringKeys.build("device_type", apiClient.params);
            String eventName = StringCodec.decode("download_progress_percentage");
            // This branch sends an empty body and carries its two values as a map built from these
            // pairs.
            Pair[] pairs = new Pair[2];
            pairs[0] = new Pair(StringCodec.decode("favorites"), downloadEvent.favorites);
            pairs[1] = new Pair(StringCodec.decode("current"), downloadEvent.current);
            dispatched = RemoteApi.execute(
                    apiClient,
                    eventName,
                    "download_progress_percentage",
                    "",
                    prefix,
                    MapsKt___MapsJvmKt.mapOf(pairs),
                    null,
                    continuation,
                    80);
        } else if (event instanceof EmptyEvent) {
            // Delegates to `runOrFallback` with `ProgressAction` and a `ProgressBarSender` bound
            // to this same client.
            dispatched = apiClient.runOrFallback(
                    ProgressAction.instance,
                    new ProgressBarSender(apiClient, null),
                    continuation);
        } else if (event instanceof EndTimeEvent) {
            EndTimeEvent endTimeEvent = (EndTimeEvent) event;
            String prefix = StringKeys.build("disable_ads", apiClient.params);
            String eventName = StringCodec.decode("end_time");
            JsonObject values = new JsonObject();
            values.addProperty(
                    StringCodec.decode("extra_selected_country"),
                    endTimeEvent.selectedCountry);
            dispatched = RemoteApi.execute(
                    apiClient,
                    eventName,
                    "end_time",
                    values.toString(),
                    prefix,
                    EmptyMap.INSTANCE,
                    null,
                    continuation,
                    80);
        } else if (event instanceof NoOpEvent) {
            ((NoOpEvent) event).getClass();
            // The `getClass` call above only null-checks the event, and then `executeTimed` runs
            // with `ClearAction`.
            dispatched = apiClient.executeTimed(ClearAction.instance, continuation);
        } else if (event instanceof AppOpenedEvent) {
            AppOpenedEvent appOpenedEvent = (AppOpenedEvent) event;
            String prefix = StringKeys.build("disable_ads", apiClient.params);
            String eventName = StringCodec.decode("app_opened_by_reminder");
            JsonObject values = new JsonObject();
            // The keys come from the `UrlBuilders` segment methods. The first two values are sent
            // as `Double` and the last two as `Integer`.
            values.addProperty(UrlBuilders.buildPrimarySegment(), Double.valueOf(appOpenedEvent.info.primary));
            values.addProperty(UrlBuilders.buildSecondarySegment(), Double.valueOf(appOpenedEvent.info.secondary));
            values.addProperty(UrlBuilders.buildTertiarySegment(), Integer.valueOf(appOpenedEvent.info.tertiary));
            values.addProperty(UrlBuilders.buildQuaternarySegment(), Integer.valueOf(appOpenedEvent.info.quaternary));
            dispatched = RemoteApi.execute(
                    apiClient,
                    eventName,
                    "app_opened_by_reminder",
                    values.toString(),
                    prefix,
                    EmptyMap.INSTANCE,
                    null,
                    continuation,
                    80);
        } else {
            // Any `TrackingEvent` type without a branch above throws here, so a new event type
            // needs its own branch.
            throw new NoWhenBranchMatchedException();
        }
        return dispatched;
    }

    /**
     * The `RemoteApi` constructor takes `timeFactory` before `sessionFactory`, the reverse of this
     * constructor's order.
     */
    public EventDispatcher(EventSettings settings,
                           ScreenConfig screenConfig,
                           Function0 sessionFactory,
                           String prefix,
                           Function0 timeFactory) {
        this.settings = settings;
        this.client = new RemoteApi(
                settings,
                screenConfig,
                timeFactory,
                sessionFactory,
                prefix);
    }
}
