/*
 * Creates a new SupervisorJob, whose children fail independently, on every call.
 */
package br.com.telridex.view.drawer

import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

object SupervisorJobInitializer : () -> Job{
    override fun invoke(): Job {
        return SupervisorJob()
    }
}
