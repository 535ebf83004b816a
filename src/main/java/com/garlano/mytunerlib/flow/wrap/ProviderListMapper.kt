package com.garlano.mytunerlib.flow.wrap

class ProviderListMapper(private val repository: LocationRepository) : (List<Int>) -> List<Any?> {
    override fun invoke(list: List<Int>): List<Any?> {
        // An empty key list returns without querying the store.
        return if (list.isEmpty()) emptyList() else repository.locationSet.dao.getByKeys(list)
    }
}
