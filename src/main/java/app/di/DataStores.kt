/*
 * Declares four Context extension properties, each delegating to a DataStore backed by its own
 * file: three Preferences stores and one typed store for CustomerDetails that DataStoreSerializer
 * encodes.
 */
package app.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import app.customer.CustomerDetails
import app.datastore.DataStoreSerializer

/**
 * Each delegate hands out one shared instance per process, so the store names must not repeat.
 */
val Context.dataStore:
        DataStore<Preferences> by preferencesDataStore(name = "data-preferences")

val Context.customerDetailsDataStore:
        DataStore<CustomerDetails> by
        dataStore(fileName = "customer_details.pb", serializer = DataStoreSerializer)

val Context.bookingDataStore:
        DataStore<Preferences> by
        preferencesDataStore(name = "booking")

val Context.crossSellDataStore:
        DataStore<Preferences> by
        preferencesDataStore(name = "cross_sell")
