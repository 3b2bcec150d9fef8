/*
 * Order kinds; api/payments sends one by name as its orderKind query.
 */
package ru.elranor.android.sdk.navigator.models.data

enum class OrderKind { Fuel, CarWash, Evacuator }
