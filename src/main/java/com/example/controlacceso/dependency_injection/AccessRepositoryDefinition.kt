/*
 * Builds the AccessRepository for the dependency container by pulling its three collaborators (the
 * remote data source, the raw Api and the local TacaDatabase) from the resolving scope.
 */
package com.example.controlacceso.dependency_injection

import com.example.controlacceso.local.db.TacaDatabase
import com.example.controlacceso.remote.Api
import com.example.controlacceso.remote.ApiDataSource
import com.example.controlacceso.repository.AccessRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AccessRepositoryDefinition : (Scope, ParametersHolder) -> AccessRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AccessRepository {
        // Each get fails at creation time if its type has no binding in the container.
        return AccessRepository(
                scope.get<ApiDataSource>(),
                scope.get<Api>(),
                scope.get<TacaDatabase>()
        )
    }
}
