/*
 * Moves a LiveData of ResourceState into the loading, success or error state. The set variants
 * assign value directly and so must run on the main thread. The post variants use postValue, which
 * works from background threads, but if several posts arrive before the main thread runs, only the
 * last is kept.
 */
package br.com.telridex.extensions

import androidx.lifecycle.MutableLiveData
import br.com.telridex.respository.data.ErrorObject
import br.com.telridex.respository.data.ResourceState

/**
* Resource State extension
*/
fun <T> MutableLiveData<ResourceState<T>>.setLoadingState() {
  value = ResourceState.Loading()
}

fun <T> MutableLiveData<ResourceState<T>>.setSuccessState(data: T) {
  value = ResourceState.Success(data)
}

fun <T> MutableLiveData<ResourceState<T>>.setErrorState(error: ErrorObject) {
  value = ResourceState.Error(error)
}

fun <T> MutableLiveData<ResourceState<T>>.postLoading() {
  postValue(ResourceState.Loading())
}

fun <T> MutableLiveData<ResourceState<T>>.postSuccess(data: T) {
  postValue(ResourceState.Success(data))
}

fun <T> MutableLiveData<ResourceState<T>>.postError(error: ErrorObject) {
  postValue(ResourceState.Error(error))
}
