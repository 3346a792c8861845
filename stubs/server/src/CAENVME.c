/*
 * Stand-in for CAEN's CAENVMELib (libCAENVME.so): the five functions it.caen.spectroscopy.natives.NativeVME binds.
 * USB links 0 and 1 (board type cvV1718 = 0) each hold a desktop digitizer directly (register 2 reads 0: no bridge);
 * every other link or bridge answers cvCommError (-2). Link 0 is the DT5730 DPP-PSD, link 1 the DT5781 DPP-PHA
 * simulated by the CAENDPPServer stand-in.
 * Build: gcc -shared -fPIC -o stubs/server/linux/libCAENVME.so stubs/server/src/CAENVME.c
 */
#include <stdint.h>

int CAENVME_Init2(int type, const void *arg, short node, int32_t *handle)
{
    uint32_t link = *(const uint32_t *)arg;
    if (type != 0 || node != 0 || link > 1)
        return -2;
    *handle = (int32_t)link;
    return 0;
}

int CAENVME_End(int32_t handle)
{
    return 0;
}

/* Configuration ROM and AMC firmware reads of BoardScanController.checkDigitizer, which looks at the error only. */
int CAENVME_ReadCycle(int32_t handle, uint32_t address, void *data, int am, int dw)
{
    return 0;
}

/* Bridge sweep: never reached, as no link holds a bridge. */
int CAENVME_MultiRead(int32_t handle, uint32_t *addrs, uint32_t *buffer, int ncycles, int *ams, int *dws, int *ecs)
{
    return -1;
}

int CAENVME_ReadRegister(int32_t handle, int reg, unsigned int *data)
{
    *data = 0;
    return 0;
}
