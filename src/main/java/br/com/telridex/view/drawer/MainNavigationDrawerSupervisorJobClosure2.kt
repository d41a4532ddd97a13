package br.com.telridex.view.drawer

import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

object MainNavigationDrawerSupervisorJobClosure2 : () -> Job{
    override fun invoke(): Job {
        return SupervisorJob()
    }
}
