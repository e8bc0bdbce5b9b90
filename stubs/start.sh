#!/usr/bin/env bash
# Starts the stand-ins (OssStub on 9300, OrgStub on 9301) in the background, unless something
# already answers on their port, and waits until they answer. Run from anywhere.
cd "$(dirname "$0")/.." && mkdir -p target || exit 1
answers() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
for stub in OssStub:9300 OrgStub:9301; do
  name=${stub%:*} port=${stub#*:}
  answers "$port" || nohup java "stubs/$name.java" "$port" > "target/$name.log" 2>&1 &
done
for stub in OssStub:9300 OrgStub:9301; do
  for _ in $(seq 60); do answers "${stub#*:}" && continue 2; sleep 1; done
  echo "${stub%:*} does not answer on ${stub#*:}" >&2; exit 1
done
