#!/bin/sh
# Example script job: -properties <file> -workingDirectory <dir> [-backup|-revert]
while [ $# -gt 0 ]; do
  case "$1" in
    -properties) PROPS="$2"; shift ;;
    -workingDirectory) DIR="$2"; shift ;;
    -backup) PHASE=backup ;;
    -revert) PHASE=revert ;;
  esac
  shift
done
case "${PHASE:-run}" in
  backup) STATUS=21 ;;
  revert) STATUS=11 ;;
  run) grep '^job.mode' "$PROPS" > "$DIR/mode.txt"; STATUS=1 ;;
esac
printf 'status=%s\nstatusmessage=%s fertig\nscript.phase=%s\n' "$STATUS" "${PHASE:-run}" "${PHASE:-run}" > "$DIR/result.properties"
