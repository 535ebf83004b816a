// Stand-in for the cyleren SDK core, which is not served: a value made on first use.
package lazy

class LazyValue(initializer: () -> Any) : Lazy<Any> by lazy(initializer)
