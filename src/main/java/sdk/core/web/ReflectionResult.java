/*
 * Holds one object found by a reflective search with its path string, parent object, maxDeep and
 * optionally the chain of path elements that led to it. findAncestor trims the end of that chain
 * and runs ReflectionFinder again with the shorter chain. Equality and hashing consider only the
 * found object.
 */
package sdk.core.web;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.Objects;

public class ReflectionResult<T> {

    public T object;
    public String path;
    public ReflectionPath<PathElement> parentChain;
    public Object parent;
    public int maxDeep;

    public ReflectionResult() {
    }

    public ReflectionResult(T object, String path, Object parent, int maxDeep) {
        this.object = object;
        this.path = path;
        this.parent = parent;
        this.maxDeep = maxDeep;
    }

    public ReflectionResult(T object, String path, @NonNull ReflectionPath<PathElement> parentChain, Object parent, int maxDeep) {
        this(object, path, parent, maxDeep);
        this.parentChain = new ReflectionPath<>(parentChain);
    }

    public T getObject() {
        return object;
    }

    public Object getParent() {
        return parent;
    }

    public String getPath() {
        return path;
    }

    @Nullable
    public Object findAncestor(@NonNull Object expectedObject, int nestingLvl) {
        if (parentChain == null) {
            return null;
        }
        if (nestingLvl > parentChain.size()) {
            return null;
        }
        int parentIteration = parentChain.size() - nestingLvl;
        ReflectionPath<PathElement> parentLineChain = parentChain.subPath(0, parentIteration);
        FindResult result = ReflectionFinder.find(ReflectionField.UNCACHEABLE, Object.class, expectedObject, "", parentLineChain, false);
        if (!result.isFound()) {
            return null;
        }
        return result.getValue();
    }

    @Nullable
    public ReflectionPath<PathElement> getParentChain() {
        return parentChain;
    }

    @RequiresApi(api = 19)
    @Override
    public boolean equals(Object o) {
        // Only object is compared, so results reached by different paths or parents are equal when
        // they hold equal objects; hashCode agrees.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReflectionResult<?> that = (ReflectionResult<?>) o;
        return Objects.equals(object, that.object);
    }

    @RequiresApi(api = 19)
    @Override
    public int hashCode() {
        return Objects.hash(object);
    }

    @Override
    public String toString() {
        return "ReflectionResult{" +
                "max deep=" + maxDeep +
                ",\npath='" + path + '\'' +
                ",\nparent=" + parent +
                ",\nobject=" + object +
                "\n}";
    }
}
