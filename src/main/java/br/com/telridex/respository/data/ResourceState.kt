/*
 * Represents a resource as loaded data, an ErrorObject failure, or still loading.
 */
package br.com.telridex.respository.data

sealed class ResourceState<T> {
    data class Success<T>(val data: T) : ResourceState<T>()
    data class Error<T>(val data: ErrorObject) : ResourceState<T>()
    class Loading<T> : ResourceState<T>()
}
